/*
 * Robolectric tests of the main screen's resources tab. The tab opens from the bottom bar, its one
 * ListView shows either the added or the default users as the segment control switches, and its
 * right title text starts the add screen. Each test checks the rows shown and then the users
 * DatabaseManager stores, including after a delete through the long-press menu and its confirm
 * dialog.
 */
package cn.lordavex.spurious.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.lordavex.spurious.AppLauncher;
import cn.lordavex.spurious.R;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.vp.main.MainActivity;

import static cn.lordavex.spurious.AppLauncher.idle;
import static cn.lordavex.spurious.contact.Contacts.DEFAULT_SORTED;
import static cn.lordavex.spurious.contact.Contacts.names;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The resources tab of the main screen (TabBar index 2, ResourcesFragment). */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTabTest {

    private static View openResourcesTab(Activity main) throws InterruptedException {
        main.findViewById(R.id.bottom_resources_cointer).performClick();
        idle(300);
        // The fragment is found by its container id, after an idle so the tab's click has taken
        // effect.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.resources_fragment).getView();
    }

    private static void touchSegment(View tab, int segment) throws InterruptedException {
        View child = tab.findViewById(segment);
        // Only a down event is sent, at the centre of the segment in the control's coordinates.
        // The tests rely on the control switching on down.
        Contacts.touch(tab.findViewById(R.id.users_segment_control), MotionEvent.ACTION_DOWN,
                child.getLeft() + child.getWidth() / 2f, child.getHeight() / 2f);
        idle(100);
    }

    private static int colour(View tab, int text) {
        // The selected segment's text is green and the other black, which the tests read to tell
        // which segment is active.
        return ((TextView) tab.findViewById(text)).getCurrentTextColor();
    }

    private static List<String> stored(int type) {
        return names(new DatabaseManager().getUserList(type));
    }

    /** Long-presses a row, chooses 删除用户 and confirms. */
    private static void delete(ListView list, int child) throws InterruptedException {
        Contacts.longPress(list, child);
        // Item 0 of the long-press menu is the delete entry. Its confirm dialog must close and
        // toast success.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog certain = ShadowDialog.getLatestDialog();
        assertEquals("是否删除用户？", ((TextView) certain.findViewById(R.id.message)).getText().toString());
        certain.findViewById(R.id.confirm).performClick();
        idle(100);
        assertFalse(certain.isShowing());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedContactShowsInTheAddedSegmentAndALongPressDeletesIt() throws Exception {
        Activity main = AppLauncher.launch(3000);
        View tab = openResourcesTab(main);
        ListView list = (ListView) tab.findViewById(R.id.user_list);
        View tips = tab.findViewById(R.id.no_add_user_tips);
        // nothing added yet: the default users, sorted
        assertEquals(DEFAULT_SORTED, names(list));
        touchSegment(tab, R.id.add_layout);
        assertTrue(tips.isShown());
        assertFalse(list.isShown());

        // The tab's right title text starts the add screen for result with request code 296.
        tab.findViewById(R.id.title_bar_right_container_text).performClick();
        IntentForResult adding = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(296, adding.requestCode);
        Activity add = AppLauncher.start(adding.intent);
        Contacts.takePhoto(add, Color.RED);
        Contacts.typeAndSave(add, "赵六");
        // The result goes to the activity that asked for it. After the idle, the tab has reloaded
        // and shows the new user under its Z header in the same ListView.
        shadowOf(main).receiveResult(adding.intent, Activity.RESULT_OK, null);
        idle(300);

        assertTrue(list.isShown());
        assertFalse(tips.isShown());
        assertEquals(asList("[Z]赵六"), Contacts.rowsShown(list));
        delete(list, 0);
        assertTrue(names(list).isEmpty());
        assertTrue(stored(DatabaseManager.TYPE_MY_ADDED_USERS).isEmpty());
        // Deleting the added user leaves every default user stored.
        assertEquals(DEFAULT_SORTED.size(), stored(DatabaseManager.TYPE_NETWORK_USERS).size());
    }

    @Test
    public void startsOnTheAddedUsersAndTheOtherSegmentHasItsSideBarAndDelete() throws Exception {
        // Three users added by hand and all the defaults are stored before MainActivity starts.
        for (String name : asList("赵六", "9号", "Amy")) {
            Contacts.save(name, false);
        }
        for (String name : DEFAULT_SORTED) {
            Contacts.save(name, true);
        }
        Activity main = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        View tab = openResourcesTab(main);
        ListView list = (ListView) tab.findViewById(R.id.user_list);
        int green = main.getResources().getColor(R.color.green);
        int black = main.getResources().getColor(R.color.text_black);

        // With hand-added users stored, the tab opens on the added segment.
        assertEquals(green, colour(tab, R.id.add_text));
        // Amy sorts under A, 赵六 under Z by its pinyin initial, and 9号 under # after the letters.
        assertEquals(asList("[A]Amy", "[Z]赵六", "[#]9号"), Contacts.rowsShown(list));
        assertFalse(tab.findViewById(R.id.no_add_user_tips).isShown());

        touchSegment(tab, R.id.default_layout);
        assertEquals(asList(black, green), asList(colour(tab, R.id.add_text), colour(tab, R.id.default_text)));
        assertEquals(DEFAULT_SORTED, names(list));
        // W scrolls the list so that position 5, the first W name in DEFAULT_SORTED, is at the
        // top.
        Contacts.touchLetter(list, "W");
        assertEquals(5, list.getFirstVisiblePosition());
        // Child 0 is the first visible row, so after the scroll the delete removes the user at
        // position 5.
        delete(list, 0);
        List<String> rest = new ArrayList<String>(DEFAULT_SORTED);
        rest.remove("王芳");
        assertEquals(rest, names(list));
        assertEquals(rest.size(), stored(DatabaseManager.TYPE_NETWORK_USERS).size());
        // The deleted default user is gone from every type, while the three added by hand remain.
        assertFalse(stored(DatabaseManager.TYPE_ALL).contains("王芳"));
        assertEquals(3, stored(DatabaseManager.TYPE_MY_ADDED_USERS).size());
    }
}
