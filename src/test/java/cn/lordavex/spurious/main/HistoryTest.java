/*
 * Checks the main screen's history tab and the full-screen picture screen it opens. The test data
 * is rows saved straight through DatabaseManager, each pointing at a one-colour PNG in the app's
 * files directory. Each test saves pictures with savePicture and opens the tab with historyList.
 * It then reads titles by building every adapter row and checks the visibility of the
 * empty-history guide. Saved timestamps sit a minute apart, so the newest-first order each test
 * expects follows from those values. Deletions go through the long-press dialogs in deleteRow and
 * are checked in both the list adapter and the database.
 */
package cn.lordavex.spurious.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.lordavex.spurious.AppLauncher;
import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.HistoryItem;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.vp.main.MainActivity;
import cn.lordavex.spurious.vp.main.history.image_preview.HistoryImagePreviewActivity;

import static cn.lordavex.spurious.AppLauncher.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history tab (我的) and its picture screen, on pictures saved as the previews save them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

    /**
     * Gap between saved timestamps: one minute keeps each file name and each position in the
     * newest-first order distinct.
     */
    private static final long MINUTE = 60 * 1000;

    /** Writes a one-colour picture file and saves its history row. */
    private static String savePicture(String title, int colour, long timestamp) throws Exception {
        // The file is named after its timestamp, so two pictures saved with the same timestamp
        // would write the same file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), timestamp + ".png");
        // The picture is 120 by 200 and filled with one colour, so any pixel of the shown bitmap,
        // such as the centre one checked later, must match that colour.
        Bitmap bitmap = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The row stores the same absolute path that is returned, so tests can compare intent
        // extras and the shared file against the return value.
        HistoryItem item = new HistoryItem();
        item.setImagePath(file.getAbsolutePath());
        item.setItemTitle(title);
        item.setTimestamp(timestamp);
        new DatabaseManager().saveHistoryItemToDB(item);
        return file.getAbsolutePath();
    }

    /**
     * Taps the mine tab and waits 200 ms before looking up the list; the returned ListView is kept
     * by callers and read again after later saves and deletes.
     */
    private static ListView historyList(Activity main) throws InterruptedException {
        main.findViewById(R.id.bottom_mine_cointer).performClick();
        idle(200);
        return (ListView) main.findViewById(R.id.lv_history_img_list);
    }

    /**
     * Builds every row from the adapter rather than reading the list's children, so rows not laid
     * out still count; the result keeps adapter order, position 0 first.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.tv_history_title)).getText().toString());
        }
        return titles;
    }

    /**
     * The guide is expected VISIBLE when there are no rows and GONE otherwise.
     */
    private static int guide(Activity main) {
        return main.findViewById(R.id.ll_guide_history).getVisibility();
    }

    @Test
    public void historyTabListsPicturesNewestFirstAndATapOpensOne() throws Exception {
        // Timestamps now, now+1min and now+2min give the order 生日祝福, 周末旅行, 约饭, so position 1 below
        // is 周末旅行, whose path is kept in trip.
        long now = System.currentTimeMillis();
        savePicture("约饭", Color.RED, now);
        String trip = savePicture("周末旅行", Color.GREEN, now + MINUTE);
        savePicture("生日祝福", Color.BLUE, now + 2 * MINUTE);

        Activity main = AppLauncher.launch(3000);
        ListView list = historyList(main);
        assertEquals(View.GONE, guide(main));
        assertEquals(Arrays.asList("生日祝福", "周末旅行", "约饭"), titles(list));

        // Tapping position 1 must start HistoryImagePreviewActivity with that row's path and title
        // as string extras.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent picture = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryImagePreviewActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(trip, picture.getStringExtra("INTENT_KEY_HISTORY_IMAGE_PATH"));
        assertEquals("周末旅行", picture.getStringExtra("INTENT_KEY_CHAT_TITLE"));
    }

    @Test
    public void guideWhenNothingSavedAndTheListIsReadAgainOnReturn() throws Exception {
        // Built directly with nothing saved, so the tab starts on the guide with an empty adapter.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = historyList(controller.get());
        assertEquals(View.VISIBLE, guide(controller.get()));
        assertEquals(0, list.getAdapter().getCount());

        // saved while another screen shows, then back to the main screen
        controller.pause().stop();
        savePicture("约饭", Color.RED, System.currentTimeMillis());
        // The same list reference from before the save must now hold the new row, so the tab
        // reloads its data when the screen comes back.
        controller.restart().start().resume();
        idle(100);
        assertEquals(View.GONE, guide(controller.get()));
        assertEquals(Arrays.asList("约饭"), titles(list));

        // deleted elsewhere (in the history screen that a save opens), then back: no row is left
        controller.pause().stop();
        DatabaseManager database = new DatabaseManager();
        // Removes the single row, the one just saved, without going through the tab.
        database.removeHistoryItemToDB(database.getHistoryItemList().get(0));
        controller.restart().start().resume();
        idle(100);
        assertEquals(View.VISIBLE, guide(controller.get()));
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Long-presses a row and answers 删除本条记录, then taps the given button of 是否要删除本条信息. */
    private static void deleteRow(ListView list, int row, int button) throws InterruptedException {
        // The long press offers a list whose item 0 is the delete option. Picking it opens a
        // confirm dialog, on which the caller's AlertDialog button constant is tapped: NEUTRAL
        // keeps the row and POSITIVE deletes it, as the callers' notes show.
        list.getChildAt(row).performLongClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除本条记录", offer.getListView().getAdapter().getItem(0));
        shadowOf(offer).clickOnItem(0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要删除本条信息", shadowOf(ask).getMessage().toString());
        ask.getButton(button).performClick();
        // Waits 200 ms so the list and the guide can update before the caller asserts.
        idle(200);
    }

    @Test
    public void longPressDeletesThatRecordAndTheLastOneBringsBackTheGuide() throws Exception {
        long now = System.currentTimeMillis();
        // 生日祝福 is newer, so it is row 0 and the row each deleteRow call below acts on.
        savePicture("约饭", Color.RED, now);
        savePicture("生日祝福", Color.BLUE, now + MINUTE);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = historyList(main);

        deleteRow(list, 0, AlertDialog.BUTTON_NEUTRAL); // 取消
        // Cancelling must leave both rows and their order unchanged.
        assertEquals(Arrays.asList("生日祝福", "约饭"), titles(list));

        deleteRow(list, 0, AlertDialog.BUTTON_POSITIVE); // 删除
        // After deleting 生日祝福, 约饭 alone remains in the list and in the database, so the guide
        // stays hidden.
        assertEquals(Arrays.asList("约饭"), titles(list));
        assertEquals("约饭", new DatabaseManager().getHistoryItemList().get(0).getItemTitle());
        assertEquals(1, new DatabaseManager().getHistoryItemList().size());
        assertEquals(View.GONE, guide(main));

        // Deleting the last row must empty both the adapter and the database and bring the guide
        // back.
        deleteRow(list, 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(new DatabaseManager().getHistoryItemList().isEmpty());
        assertEquals(View.VISIBLE, guide(main));
    }

    @Test
    public void historyPictureShowsFullScreenTogglesItsBarSharesAndLeaves() throws Exception {
        // The only saved picture, so it is row 0 of the list.
        String path = savePicture("周末旅行", Color.GREEN, System.currentTimeMillis());
        Activity main = AppLauncher.launch(3000);
        ListView list = historyList(main);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Starts the picture screen from the intent the row tap produced, with its path and title
        // extras.
        Activity picture = AppLauncher.start(shadowOf(main).getNextStartedActivity());

        ImageView image = (ImageView) picture.findViewById(R.id.iv_history_preview);
        // Waits until the view holds a BitmapDrawable, then checks that its centre pixel is the
        // saved green.
        AppLauncher.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // The picture must span the whole decor width; the greater-than-zero check stops two zero
        // widths from passing.
        int screenWidth = picture.getWindow().getDecorView().getWidth();
        assertTrue(screenWidth > 0 && image.getWidth() == screenWidth);

        View bar = picture.findViewById(R.id.rl_top_layout_preview);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Each tap on the picture flips the top bar between GONE and VISIBLE.
        image.performClick();
        assertEquals(View.GONE, bar.getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());

        picture.findViewById(R.id.tv_top_shared).performClick();
        // Sharing must hand out exactly the file that was saved, not a copy elsewhere.
        assertEquals(new File(path), AppLauncher.sharedFile(picture));

        // The back button in the top bar must finish the picture screen.
        picture.findViewById(R.id.imageButton).performClick();
        assertTrue(picture.isFinishing());
    }
}
