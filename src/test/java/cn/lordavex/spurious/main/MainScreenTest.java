/*
 * Checks MainActivity's bottom tab bar, a launch that opens the main screen on the history tab,
 * and the application's list of tracked activities. It also covers the edit tab's two entries and
 * the quit dialog shown on back. Parallel arrays, all indexed by tab position, tie each tab to its
 * container, icon view, text view, pressed and normal icons and fragment. assertTabShown checks
 * all of these at once for one index. Tests click views, read the started intents from
 * Robolectric's shadows and start them with AppLauncher.
 */
package cn.lordavex.spurious.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.GridView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import cn.lordavex.spurious.AppLauncher;
import cn.lordavex.spurious.R;
import cn.lordavex.spurious.global.SpuriousApplication;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.vp.chat.edit.ChatEditActivity;
import cn.lordavex.spurious.vp.main.MainActivity;
import cn.lordavex.spurious.vp.moment.MomentActivity;

import static cn.lordavex.spurious.AppLauncher.back;
import static cn.lordavex.spurious.AppLauncher.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs, the history launch, the edit tab's entries and the exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    // in TabBar's order: template, edit, resources, mine (history)
    private static final int[] TABS = {R.id.bottom_template_cointer, R.id.bottom_edit_cointer, R.id.bottom_resources_cointer, R.id.bottom_mine_cointer};
    /**
     * Kept in the same index order as TABS; an entry out of place would make assertTabShown check
     * one tab's views against another tab's resources.
     */
    private static final int[] IMAGES = {R.id.bottom_template_image, R.id.bottom_edit_image, R.id.bottom_resources_image, R.id.bottom_mine_image};
    private static final int[] TEXTS = {R.id.bottom_template_text, R.id.bottom_edit_text, R.id.bottom_resources_text, R.id.bottom_mine_text};
    /**
     * Icon resource ids; they are compared with the id each drawable was created from, not with
     * pixels.
     */
    private static final int[] PRESS = {R.mipmap.template_press, R.mipmap.make_pic_press, R.mipmap.resources_press, R.mipmap.mine_press};
    private static final int[] NORMAL = {R.mipmap.template_normal, R.mipmap.make_pic_normal, R.mipmap.resources_normal, R.mipmap.mine_normal};
    private static final int[] FRAGMENTS = {R.id.template_fragment, R.id.edit_fragment, R.id.resources_fragment, R.id.history_fragment};

    /** Only tab i's fragment shows; tab i alone is pressed, green and disabled. */
    private static void assertTabShown(Activity main, int i) {
        // For every tab t: the selected tab's fragment is shown, its container is disabled, its
        // icon is the pressed one and its text is green. Every other tab's fragment is hidden, its
        // container enabled, its icon normal and its text black.
        FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
        for (int t = 0; t < TABS.length; t++) {
            boolean on = t == i;
            assertEquals("fragment " + t, !on, fragments.findFragmentById(FRAGMENTS[t]).isHidden());
            assertEquals("enabled " + t, !on, main.findViewById(TABS[t]).isEnabled());
            ImageView image = (ImageView) main.findViewById(IMAGES[t]);
            assertEquals("image " + t, on ? PRESS[t] : NORMAL[t], shadowOf(image.getDrawable()).getCreatedFromResId());
            int colour = main.getResources().getColor(on ? R.color.green : R.color.black);
            assertEquals("text " + t, colour, ((TextView) main.findViewById(TEXTS[t])).getCurrentTextColor());
        }
    }

    private static void tap(Activity main, int tab) throws InterruptedException {
        main.findViewById(TABS[tab]).performClick();
        // Waits 100 ms after the click before the caller checks the tab state.
        idle(100);
    }

    @Test
    public void eachTabShowsItsFragmentAndIsHighlighted() throws Exception {
        Activity main = AppLauncher.launch(3000);
        assertTabShown(main, 0);
        // Visits every other tab and ends back on tab 0, so each switch checks that one tab lights
        // up and the previous one is cleared.
        for (int tab : new int[] {1, 2, 3, 0}) {
            tap(main, tab);
            assertTabShown(main, tab);
        }
    }

    @Test
    public void historyLaunchIsUntrackedLeavesOnBackAndAnotherTabClosesTrackedOnes() throws Exception {
        Activity main = AppLauncher.launch(3000);
        // Index 3 asks for the main screen on the history tab; the started intent is kept and
        // started twice below.
        MoveToHelper.moveToMainView(main, 3);
        Intent historyLaunch = shadowOf(main).getNextStartedActivity();

        Activity history = AppLauncher.start(historyLaunch);
        assertTabShown(history, 3);
        // Back on this extra main screen finishes it without the quit dialog, and the launching
        // main screen stays open.
        back(history);
        assertTrue(history.isFinishing());
        assertFalse(main.isFinishing());

        Activity again = AppLauncher.start(historyLaunch);
        // Switching tabs on a second copy turns it into an ordinary main screen and closes the
        // tracked one.
        tap(again, 1);
        assertTabShown(again, 1);
        // the tracked main screen is closed; this one, never tracked, stays
        assertTrue(main.isFinishing());
        assertFalse(again.isFinishing());
        // it is an ordinary main screen now: back asks to quit
        back(again);
        // Back now shows the quit dialog instead of finishing.
        assertFalse(again.isFinishing());
        assertEquals("确认完全退出‘乱真’吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aDestroyedMainScreenLeavesTheTrackedList() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Reads the application's private activityList field by reflection; the test fails at this
        // line if the field is renamed.
        List<Activity> tracked = ReflectionHelpers.getField(SpuriousApplication.getApplication(), "activityList");
        assertTrue(tracked.contains(controller.get()));
        // Destroying the activity must remove it from that same list object.
        controller.pause().stop().destroy();
        assertFalse(tracked.contains(controller.get()));
    }

    @Test
    public void editTabEntriesOpenBlankEditors() throws Exception {
        Activity main = AppLauncher.launch(3000);
        tap(main, 1);

        main.findViewById(R.id.edit_chat_entry).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatEditActivity.class.getName(), chat.getComponent().getClassName());
        // Both entries start their editors with no extras, which is what makes the editors blank.
        assertNull(chat.getExtras());
        Activity chatEditor = AppLauncher.start(chat);
        // A blank chat editor shows its guide.
        assertEquals(View.VISIBLE, chatEditor.findViewById(R.id.ll_guide_chat).getVisibility());

        main.findViewById(R.id.edit_moment_entry).performClick();
        Intent moment = shadowOf(main).getNextStartedActivity();
        assertEquals(MomentActivity.class.getName(), moment.getComponent().getClassName());
        assertNull(moment.getExtras());
        Activity momentEditor = AppLauncher.start(moment);
        // A blank moment editor has empty text and no image cells.
        assertEquals("", ((TextView) momentEditor.findViewById(R.id.user_content_text)).getText().toString());
        assertEquals(0, ((GridView) momentEditor.findViewById(R.id.image_grid)).getAdapter().getCount());
    }

    @Test
    public void backAsksToQuitAndCancelKeepsTheApp() throws Exception {
        Activity main = AppLauncher.launch(3000);
        // Back on the main screen opens the quit dialog instead of finishing.
        back(main);

        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertEquals("确认完全退出‘乱真’吗？", ((TextView) quit.findViewById(R.id.message)).getText().toString());
        assertEquals("退出", ((TextView) quit.findViewById(R.id.confirm)).getText().toString());
        // 退出 runs exitApp, whose System.exit would end the test JVM: only 取消 is tapped
        quit.findViewById(R.id.cancel).performClick();
        // Cancel only dismisses the dialog; the main screen keeps running.
        assertFalse(quit.isShowing());
        assertFalse(main.isFinishing());
    }
}
