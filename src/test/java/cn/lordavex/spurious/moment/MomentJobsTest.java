/*
 * Drives the moment editor's jobs through the taps a user makes. It opens a blank or
 * template-filled editor and edits content in a child screen. It also adds images from the gallery
 * or camera, adds batch likes and comments, previews, saves and shares, and leaves. Child screens
 * are started for result; giveResult and returnResult deliver the child's result code and intent
 * to the parent and then resume it. The content editor keeps its draft in the MYAPP shared
 * preferences between visits, which is why a second visit sees the first visit's address and
 * images. Static helpers open screens and read counts and texts through AppLauncher.
 */
package cn.lordavex.spurious.moment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.lordavex.spurious.AppLauncher;
import cn.lordavex.spurious.R;
import cn.lordavex.spurious.chat.MediaStand;
import cn.lordavex.spurious.model.db_model.Comment;
import cn.lordavex.spurious.model.db_model.HistoryItem;
import cn.lordavex.spurious.model.db_model.ImageItem;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.support.widget.dialog.BatchZanDialog;
import cn.lordavex.spurious.support.widget.dialog.CertainDialog;
import cn.lordavex.spurious.support.widget.dialog.ModifyContentDialog;
import cn.lordavex.spurious.support.widget.dialog.TimeDialog;
import cn.lordavex.spurious.vp.moment.comment.CommentActivity;
import cn.lordavex.spurious.vp.moment.comment.CommentAdapter;
import cn.lordavex.spurious.vp.moment.preview.MomentPreviewActivity;

import static cn.lordavex.spurious.AppLauncher.count;
import static cn.lordavex.spurious.AppLauncher.idle;
import static cn.lordavex.spurious.AppLauncher.idleUntil;
import static cn.lordavex.spurious.AppLauncher.pickUser;
import static cn.lordavex.spurious.AppLauncher.sharedFile;
import static cn.lordavex.spurious.AppLauncher.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The moment jobs, each started as a user starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // lists lay out as on a device: the picker shows its first users
public class MomentJobsTest {

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Edit tab → moment entry: the blank editor. */
    static Activity openBlankEditor() throws InterruptedException {
        // Edit tab, then the moment entry, whose intent carries no extras, so the editor starts
        // blank.
        Activity main = AppLauncher.launch(3000);
        main.findViewById(R.id.bottom_edit_cointer).performClick();
        main.findViewById(R.id.edit_moment_entry).performClick();
        return AppLauncher.start(shadowOf(main).getNextStartedActivity());
    }

    /** The circle template 周末旅行 → its "use" button: the editor filled from the template. */
    static Activity openTemplateEditor() throws InterruptedException {
        Activity main = AppLauncher.launch(3000);
        // Opens the preview of template circle_trip and waits until its author shows 小红, so the
        // template has loaded before its use button is tapped.
        MoveToHelper.moveToCircleTemplatePreviewView(main, "circle_trip", "周末旅行");
        final Activity template = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        assertTrue(idleUntil(() -> text(template, R.id.user_name).equals("小红")));
        // In the template preview this button is the use button; the intent it starts opens the
        // filled editor.
        template.findViewById(R.id.tv_top_save).performClick();
        return AppLauncher.start(shadowOf(template).getNextStartedActivity());
    }

    /** Hands a result to the activity that asked for it, then resumes it, as Android does. */
    static void giveResult(Activity to, IntentForResult request, int code, Intent data) throws InterruptedException {
        // receiveResult delivers the result for the request's intent. onResume is then called as
        // Android calls it after a result, and the 200 ms wait lets the views update.
        shadowOf(to).receiveResult(request.intent, code, data);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(to);
        idle(200);
    }

    static void returnResult(Activity to, IntentForResult request, Activity from) throws InterruptedException {
        // The child must already have called finish; the result code and intent it set are passed
        // on unchanged.
        assertTrue(from.isFinishing());
        giveResult(to, request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** What the gallery returns: n pictures on the device. */
    static Intent galleryResult(int n) throws Exception {
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        for (int i = 0; i < n; i++) {
            // Names from nanoTime keep files distinct within one call and across calls.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".png");
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            // Each picture gets a colour shifted by i, so the files differ in content.
            bitmap.eraseColor(0xff3366cc + i * 0x102000);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageItem item = new ImageItem();
            // Only sourcePath is set; the list goes back under the IMAGE_LIST key the editor
            // reads.
            item.sourcePath = file.getPath();
            images.add(item);
        }
        return new Intent().putExtra("IMAGE_LIST", images);
    }

    /** In the content editor: the add cell → 相册; returns the gallery's request. */
    static IntentForResult openGallery(Activity content) {
        GridView grid = content.findViewById(R.id.image_grid);
        // The add cell is always the last grid cell, count minus one, so with no images it is cell
        // 0.
        int addCell = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, addCell, addCell);
        // The photo item of the add dialog chooses the gallery; the camera item is used in
        // cameraShotJoinsTheGridAndReturnsToTheEditor.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
        return shadowOf(content).getNextStartedActivityForResult();
    }

    static void clickSave(Activity activity) {
        activity.findViewById(R.id.title_bar_right_container_text).performClick();
    }

    @Test
    public void editorOpensFilledFromACircleTemplate() throws Exception {
        Activity filled = openTemplateEditor();
        assertEquals("小红", text(filled, R.id.user_name));
        assertEquals("周末去海边玩了一天", text(filled, R.id.user_content_text));
        assertEquals("青岛·金沙滩", text(filled, R.id.user_address_text));
        assertEquals(View.VISIBLE, visibility(filled, R.id.user_time_layout));
        // The template has 3 images, 2 likes and 2 comments, and its comment list is shown.
        assertEquals(3, count(filled, R.id.image_grid));
        assertEquals(2, count(filled, R.id.like_user_grid_view));
        assertEquals(View.VISIBLE, visibility(filled, R.id.lv_comment_list));
        assertEquals(2, count(filled, R.id.lv_comment_list));
    }

    @Test
    public void contentEditorReturnsAuthorTimeAddressImagesAndLaterText() throws Exception {
        Activity editor = openBlankEditor();
        editor.findViewById(R.id.edit_image).performClick();
        IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        // 502 is the request code the editor uses for the content screen; the other codes below
        // are likewise values the code must keep.
        assertEquals(502, edit.requestCode);
        Activity content = AppLauncher.start(edit.intent);

        content.findViewById(R.id.moment_content_avatar_image).performClick();
        assertEquals(294, pickUser(content, "老王").requestCode);
        content.findViewById(R.id.moment_content_time_text).performClick();
        TimeDialog time = (TimeDialog) ShadowDialog.getLatestDialog();
        // Hour 9 and minute 5 must show zero-padded as 09:05.
        time.timePicker.setCurrentHour(9);
        time.timePicker.setCurrentMinute(5);
        time.confirmText.performClick();
        assertEquals("09:05", text(content, R.id.moment_content_time_text));
        ((EditText) content.findViewById(R.id.moment_content_address_text)).setText("北京");
        IntentForResult gallery = openGallery(content);
        assertEquals(594, gallery.requestCode);
        // With no images yet the gallery is allowed to add 9.
        assertEquals(9, gallery.intent.getIntExtra("CAN_ADD_IMAGE_SIZE", -1));
        giveResult(content, gallery, Activity.RESULT_OK, galleryResult(3));
        GridView grid = content.findViewById(R.id.image_grid);
        // 3 picked images plus the add cell give 4 cells.
        assertEquals(4, grid.getAdapter().getCount());
        // a cell's item is the image it shows; the add cell has none
        assertNotNull(grid.getItemAtPosition(0));
        assertNull(grid.getItemAtPosition(3));
        // Tapping image cell 1 opens the zoom screen at position 1.
        grid.performItemClick(null, 1, 1);
        Intent zoom = shadowOf(content).getNextStartedActivity();
        assertEquals("cn.lordavex.spurious.support.image_selector.ImageZoomActivity", zoom.getComponent().getClassName());
        assertEquals(1, zoom.getIntExtra("CURRENT_IMG_POSITION", -1));
        AppLauncher.start(zoom);

        clickSave(content);
        // Saving writes the chosen author into the MYAPP draft preferences before returning.
        assertEquals("老王", content.getSharedPreferences("MYAPP", 0).getString("PREF_TEMP_USERNAME", null));
        returnResult(editor, edit, content);
        assertEquals("老王", text(editor, R.id.user_name));
        assertEquals("09:05", text(editor, R.id.user_time_text));
        assertEquals("北京", text(editor, R.id.user_address_text));
        assertEquals(3, count(editor, R.id.image_grid));
        // No text was typed, so the editor hides the content text view.
        assertEquals(View.GONE, visibility(editor, R.id.user_content_text));

        // a second edit restores the draft and adds text, which the editor must show
        editor.findViewById(R.id.edit_image).performClick();
        edit = shadowOf(editor).getNextStartedActivityForResult();
        content = AppLauncher.start(edit.intent);
        // The second visit restores the draft: the address, and 3 images plus the add cell, 4
        // cells.
        assertEquals("北京", text(content, R.id.moment_content_address_text));
        assertEquals(4, count(content, R.id.image_grid));
        ((EditText) content.findViewById(R.id.moment_content_text)).setText("新的文字");
        clickSave(content);
        returnResult(editor, edit, content);
        assertEquals(View.VISIBLE, visibility(editor, R.id.user_content_text));
        assertEquals("新的文字", text(editor, R.id.user_content_text));
    }

    @Test
    public void cameraShotJoinsTheGridAndReturnsToTheEditor() throws Exception {
        // Registers MediaStand as the provider for the media authority before the camera flow
        // runs.
        Robolectric.setupContentProvider(MediaStand.class, "media");
        Activity editor = openBlankEditor();
        editor.findViewById(R.id.edit_image).performClick();
        IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        Activity content = AppLauncher.start(edit.intent);
        ((GridView) content.findViewById(R.id.image_grid)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_camera).performClick();
        IntentForResult camera = shadowOf(content).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes its shot where EXTRA_OUTPUT points
        String shot = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data, so the content screen must find the shot at the path
        // it passed out.
        giveResult(content, camera, Activity.RESULT_OK, null);
        // The shot plus the add cell give 2 cells.
        assertEquals(2, count(content, R.id.image_grid));

        clickSave(content);
        returnResult(editor, edit, content);
        GridView grid = editor.findViewById(R.id.image_grid);
        assertEquals(1, grid.getAdapter().getCount());
        // The editor's grid items are path strings; its only item must be the shot's path, with no
        // add cell.
        assertEquals(shot, grid.getAdapter().getItem(0));
    }

    @Test
    public void batchLikesFillTheLikeGridAndArePreselectedNextTime() throws Exception {
        Activity editor = openBlankEditor();
        // With no likes, the empty view is what opens the like picker.
        editor.findViewById(R.id.like_user_list_empty_view).performClick();
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(295, request.requestCode);
        Activity picker = AppLauncher.start(request.intent);
        // Waits 500 ms so the picker list can lay out before its title bar is read.
        idle(500);
        assertEquals("批量点赞", text(picker, R.id.title_bar_right_container_text));
        clickSave(picker);
        BatchZanDialog dialog = (BatchZanDialog) ShadowDialog.getLatestDialog();
        // Asking for 3 likes must put exactly 3 users in the editor's like grid.
        dialog.zanPersonNumEditText.setText("3");
        dialog.confirmText.performClick();
        returnResult(editor, request, picker);

        GridView likes = editor.findViewById(R.id.like_user_grid_view);
        assertEquals(3, likes.getAdapter().getCount());
        assertEquals(View.GONE, visibility(editor, R.id.like_user_list_empty_view));
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = ((User) likes.getAdapter().getItem(i)).getUserID();
        }
        editor.findViewById(R.id.like_edit_btn).performClick();
        request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(295, request.requestCode);
        // Editing likes again passes the current users' ids in grid order, so the picker starts
        // with them selected.
        assertArrayEquals(ids, request.intent.getIntArrayExtra("INTENT_SELECTED_USER_LIST"));
    }

    /** The comment rows of the comment editor's list (behind its header). */
    static List<Comment> comments(ListView list) {
        // The comment list has a header, so its adapter is a HeaderViewListAdapter. Position 0 is
        // the header, which is why clicks below use positions 1 to 3 for rows 0 to 2; the returned
        // list is the adapter's own data list.
        return ((CommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getDataList();
    }

    static void send(Activity comments, String text) throws InterruptedException {
        ((EditText) comments.findViewById(R.id.bottom_edit_text)).setText(text);
        comments.findViewById(R.id.bottom_add_image).performClick();
        idle(100);
    }

    @Test
    public void commentsAreAddedRepliedEditedAndDeletedOnANewMoment() throws Exception {
        Activity editor = openBlankEditor();
        assertEquals(View.GONE, visibility(editor, R.id.lv_comment_list));
        editor.findViewById(R.id.comment_edit_btn).performClick();
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(307, request.requestCode);
        Activity comments = AppLauncher.start(request.intent);
        assertTrue(comments instanceof CommentActivity);
        idle(200);
        // The comment screen opens with a popup for choosing the author.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // The option in the popup opens the user picker; 老王 becomes the author of the first
        // comment.
        popup.getContentView().findViewById(R.id.tv_option_to).performClick();
        assertEquals(294, pickUser(comments, "老王").requestCode);
        send(comments, "好看");
        // The avatar reopens the popup, and Lily is picked as the next author.
        comments.findViewById(R.id.bottom_user_avatar).performClick();
        popup.getContentView().findViewById(R.id.tv_option_to).performClick();
        pickUser(comments, "Lily");
        ListView list = comments.findViewById(R.id.lv_chat_message);
        // Tapping list position 1, 老王's comment, makes the next comment a reply to 老王.
        list.performItemClick(null, 1, 1);
        assertEquals("回复老王:", ((EditText) comments.findViewById(R.id.bottom_edit_text)).getHint().toString());
        send(comments, "我也觉得");
        comments.findViewById(R.id.bottom_user_avatar).performClick();
        ((ListView) popup.getContentView().findViewById(R.id.lv_add_user)).performItemClick(null, 0, 0);
        send(comments, "第三条");
        List<Comment> rows = comments(list);
        assertEquals(3, rows.size());
        assertEquals("Lily", rows.get(1).getUserName());
        assertEquals("老王", rows.get(1).getReplyToUserName());
        assertEquals("老王", rows.get(2).getUserName());

        // long press: change the text of row 3, the author of row 1, delete row 2
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        // Item 0 of the long-press menu edits the text, item 1 changes the author and item 2
        // deletes, as the calls below use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ModifyContentDialog modify = (ModifyContentDialog) ShadowDialog.getLatestDialog();
        assertEquals("第三条", modify.contentEditText.getText().toString());
        modify.contentEditText.setText("改过的");
        modify.confirmText.performClick();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(383, pickUser(comments, "Alice").requestCode);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The positive button confirms the delete of row 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // rows is the adapter's list read earlier, so it shows the edits without being read again:
        // Alice now leads and the edited text is last.
        assertEquals(2, rows.size());
        assertEquals("Alice", rows.get(0).getUserName());
        assertEquals("改过的", rows.get(1).getContent());

        clickSave(comments);
        // Saving sets result code 306 before the screen finishes.
        assertEquals(306, shadowOf(comments).getResultCode());
        returnResult(editor, request, comments);
        assertEquals(View.VISIBLE, visibility(editor, R.id.lv_comment_list));
        assertEquals(2, count(editor, R.id.lv_comment_list));
    }

    @Test
    public void previewShowsTheMomentSavesItToHistoryAndSharesThatPicture() throws Exception {
        Activity editor = openTemplateEditor();
        // Saving in the filled editor starts the preview screen.
        clickSave(editor);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        final Activity preview = AppLauncher.start(intent);
        assertTrue(preview instanceof MomentPreviewActivity);
        assertEquals("小红", text(preview, R.id.user_name));
        assertEquals("周末去海边玩了一天", text(preview, R.id.user_content_text));
        GridView images = preview.findViewById(R.id.image_grid);
        assertEquals(3, images.getAdapter().getCount());
        // Three images are laid out in three columns.
        assertEquals(3, images.getNumColumns());
        assertEquals(2, count(preview, R.id.like_user_grid_view));
        assertEquals(2, count(preview, R.id.comment_list));
        // The status bar shows the time as two digits, a colon and two digits.
        assertTrue(text(preview, R.id.tv_status_bar_time).matches("\\d\\d:\\d\\d"));

        // Saving shows 保存成功 and adds one history row titled with the author's name and 的朋友圈,
        // pointing at a non-empty file.
        preview.findViewById(R.id.tv_top_save).performClick();
        assertTrue(ShadowToast.showedToast("保存成功"));
        List<HistoryItem> history = new DatabaseManager().getHistoryItemList();
        assertEquals(1, history.size());
        assertEquals("小红的朋友圈", history.get(0).getItemTitle());
        File saved = new File(history.get(0).getImagePath());
        assertTrue(saved.length() > 0);
        idle(200);
        Intent main = shadowOf(preview).getNextStartedActivity();
        // After the save the preview starts the main screen on tab index 3, history.
        assertEquals(3, main.getIntExtra("INTENT_KEY_MAIN_FRAGMENT_INDEX", -1));

        Thread.sleep(5);
        preview.findViewById(R.id.tv_top_shared).performClick();
        idle(200);
        // Sharing must hand out the same file the save wrote.
        assertEquals(saved, sharedFile(preview));
    }

    @Test
    public void leavingAsksOnlyWhenThereIsContentAndDropsTheDraft() throws Exception {
        Activity blank = openBlankEditor();
        // A blank editor leaves at once, with no dialog.
        blank.findViewById(R.id.title_bar_back).performClick();
        assertTrue(blank.isFinishing());

        Activity filled = openTemplateEditor();
        // A draft text is stored so the test can check below that confirming leaving removes it.
        filled.getSharedPreferences("MYAPP", 0).edit().putString("PREF_TEMP_CONTENT", "草稿").commit();
        filled.findViewById(R.id.title_bar_back).performClick();
        CertainDialog dialog = (CertainDialog) ShadowDialog.getLatestDialog();
        assertEquals(filled.getString(R.string.dialog_moment_tips), dialog.messageText.getText().toString());
        // Cancelling closes the dialog and keeps the editor open.
        dialog.cancelText.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(filled.isFinishing());
        // Back shows the same dialog; confirming it finishes the editor and removes the draft
        // text.
        AppLauncher.back(filled);
        ((CertainDialog) ShadowDialog.getLatestDialog()).confirmText.performClick();
        assertTrue(filled.isFinishing());
        assertFalse(filled.getSharedPreferences("MYAPP", 0).contains("PREF_TEMP_CONTENT"));
    }
}
