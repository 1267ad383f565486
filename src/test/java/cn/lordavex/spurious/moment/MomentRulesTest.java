/*
 * Tests the moment editor's rules through the screens it opens: the preview, the content editor,
 * the comments editor and the like-user picker. The helper moment builds a Moment the way a circle
 * template passes one on, editor starts MomentActivity with or without it, and preview presses the
 * editor's preview button and starts whatever it launched. Each test clicks views, reads the next
 * started intent from the shadow activity, and feeds results back through the MomentJobsTest
 * helpers. Toasts and dialogs are read as the latest one shown, so each assertion depends on the
 * order of the clicks before it.
 */
package cn.lordavex.spurious.moment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.lordavex.spurious.AppLauncher;
import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.Comment;
import cn.lordavex.spurious.model.db_model.HistoryItem;
import cn.lordavex.spurious.model.db_model.ImageItem;
import cn.lordavex.spurious.model.db_model.Moment;
import cn.lordavex.spurious.model.db_model.MomentContent;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.support.utils.WindowUtils;
import cn.lordavex.spurious.support.widget.dialog.CertainDialog;
import cn.lordavex.spurious.support.widget.dialog.TimeDialog;
import cn.lordavex.spurious.vp.moment.MomentActivity;
import cn.lordavex.spurious.vp.moment.content.MomentContentActivity;
import cn.lordavex.spurious.vp.moment.preview.MomentPreviewActivity;

import static cn.lordavex.spurious.AppLauncher.count;
import static cn.lordavex.spurious.AppLauncher.idle;
import static cn.lordavex.spurious.AppLauncher.idleUntil;
import static cn.lordavex.spurious.AppLauncher.sharedFile;
import static cn.lordavex.spurious.AppLauncher.text;
import static cn.lordavex.spurious.moment.MomentJobsTest.clickSave;
import static cn.lordavex.spurious.moment.MomentJobsTest.comments;
import static cn.lordavex.spurious.moment.MomentJobsTest.giveResult;
import static cn.lordavex.spurious.moment.MomentJobsTest.galleryResult;
import static cn.lordavex.spurious.moment.MomentJobsTest.openGallery;
import static cn.lordavex.spurious.moment.MomentJobsTest.returnResult;
import static cn.lordavex.spurious.moment.MomentJobsTest.send;
import static cn.lordavex.spurious.moment.MomentJobsTest.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths the moment jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentRulesTest {

    /** A moment as a circle template hands it on: text, n template images, likers, comments. */
    static Moment moment(String text, int images, int likers, int comments) throws Exception {
        // The user name, address and text are fixed; the images come from the IMAGE_LIST extra of
        // galleryResult(images), so the list holds exactly as many items as requested.
        MomentContent content = new MomentContent();
        content.setUserName("小明");
        content.setContent(text);
        content.setAddress("上海");
        content.imageItemList = (List<ImageItem>) galleryResult(images).getSerializableExtra("IMAGE_LIST");
        Moment moment = new Moment();
        moment.setMomentContent(content);
        for (int i = 0; i < likers; i++) {
            User user = new User();
            user.setName("赞" + i);
            // Each liker's avatar is the first image's sourcePath; with zero images get(0) would
            // throw on the empty list, so a fixed path is used instead.
            user.setAvatarPath(content.imageItemList.isEmpty() ? "/none.png" : content.imageItemList.get(0).sourcePath);
            moment.getLikeUsers().add(user);
        }
        for (int i = 0; i < comments; i++) {
            Comment comment = new Comment();
            comment.setUserName("评" + i);
            comment.setAvatarPath("/avatar" + i + ".png");
            comment.setContent("评论" + i);
            // Show times read 10:00, 10:01 and so on, one minute apart, in insertion order.
            comment.setShowTime("10:0" + i);
            moment.getComments().add(comment);
        }
        return moment;
    }

    static Activity editor(Moment moment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentActivity.class);
        // Without a moment the extra is left off, so the editor starts empty instead of from
        // template data.
        if (moment != null) {
            intent.putExtra("INTENT_KEY_MOMENT_DATA", moment);
        }
        return AppLauncher.start(intent);
    }

    /** The editor's preview button; null when it opens nothing. */
    static Activity preview(Activity editor) throws InterruptedException {
        // clickSave presses the editor's preview button; when the editor refuses with a toast, no
        // activity is started and next stays null.
        clickSave(editor);
        Intent next = shadowOf(editor).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Activity preview = AppLauncher.start(next);
        // The preview lays out its grids and loads images after start, so assertions made at once
        // would see empty views.
        idle(300);
        return preview;
    }

    @Test
    public void previewNeedsTextOrImagesAndTakesATemplatesImagesWithoutText() throws Exception {
        assertNull(preview(editor(null)));
        assertTrue(ShadowToast.showedToast("请填写内容后再预览"));
        // a moment with likers but no content opens, and still asks for content
        Moment likersOnly = moment(null, 0, 1, 0);
        // Clearing the content after building keeps one liker but leaves neither text nor images.
        likersOnly.setMomentContent(null);
        assertNull(preview(editor(likersOnly)));
        assertEquals("请填写内容后再预览", ShadowToast.getTextOfLatestToast());
        // A liker and a comment but no content still opens nothing, yet the toast differs from the
        // one for an empty editor.
        assertNull(preview(editor(moment(null, 0, 1, 1))));
        assertEquals("请添加图片或填写内容后再预览", ShadowToast.getTextOfLatestToast());
        // Two images and no text are enough to preview; the text view stays INVISIBLE rather than
        // GONE.
        Activity preview = preview(editor(moment(null, 2, 0, 0)));
        assertTrue(preview instanceof MomentPreviewActivity);
        assertEquals(2, count(preview, R.id.image_grid));
        assertEquals(View.INVISIBLE, visibility(preview, R.id.user_content_text));
    }

    @Test
    public void previewGridColumnsAndCellsFollowTheImageCount() throws Exception {
        Activity one = preview(editor(moment("一", 1, 0, 0)));
        GridView grid = one.findViewById(R.id.image_grid);
        // Grid cells are 23% of the screen width; on a 1080 px screen that is (int) 248.4 = 248.
        int column = (int) (WindowUtils.getScreenWidth(one) * 0.23f);
        assertEquals(column, grid.getColumnWidth());
        assertEquals(3, grid.getNumColumns());
        // a lone 60x40 picture is scaled up to 51% of the screen width once loaded
        final GridView single = grid;
        // The single image's final width is known only once it has loaded, so the test polls until
        // the only child reaches (int)(width * 0.51).
        final int wide = (int) (WindowUtils.getScreenWidth(one) * 0.51f);
        assertTrue(idleUntil(() -> single.getChildCount() == 1 && single.getChildAt(0).getWidth() == wide));
        assertEquals(View.GONE, visibility(one, R.id.like_users_and_comments_layout_container));

        // With four images the grid drops to two columns while each cell keeps the 23% width; with
        // no likers only the comments block shows.
        Activity four = preview(editor(moment("四", 4, 0, 2)));
        grid = four.findViewById(R.id.image_grid);
        assertEquals(2, grid.getNumColumns());
        assertEquals(column, grid.getChildAt(3).getWidth());
        assertEquals(View.GONE, visibility(four, R.id.like_users_layout_container));
        assertEquals(View.VISIBLE, visibility(four, R.id.comments_layout_container));

        // Five images go back to three columns; two likers fill the liker grid, and no comments
        // hide their block.
        Activity five = preview(editor(moment("五", 5, 2, 0)));
        assertEquals(3, ((GridView) five.findViewById(R.id.image_grid)).getNumColumns());
        assertEquals(2, count(five, R.id.like_user_grid_view));
        assertEquals(View.GONE, visibility(five, R.id.comments_layout_container));
    }

    @Test
    public void shareFirstSavesOnceAndALaterSaveOnlySaysSaved() throws Exception {
        // Sharing first writes one history row whose image path is the file handed to the share
        // intent, and the file is not empty.
        Activity preview = preview(editor(moment("分享", 2, 0, 0)));
        preview.findViewById(R.id.tv_top_shared).performClick();
        idle(200);
        List<HistoryItem> history = new DatabaseManager().getHistoryItemList();
        assertEquals(1, history.size());
        File shared = sharedFile(preview);
        assertEquals(new File(history.get(0).getImagePath()), shared);
        assertTrue(shared.length() > 0);

        // Saving after a share only shows the already-saved toast and adds no row; after a short
        // wait it starts an activity carrying main fragment index 3.
        preview.findViewById(R.id.tv_top_save).performClick();
        assertEquals("图片已保存过", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DatabaseManager().getHistoryItemList().size());
        idle(200);
        assertEquals(3, shadowOf(preview).getNextStartedActivity().getIntExtra("INTENT_KEY_MAIN_FRAGMENT_INDEX", -1));
    }

    @Test
    public void contentEditorKeepsNineImagesAndAsksBeforeDroppingInput() throws Exception {
        // The edit button opens the content editor for a result; the same request intent is reused
        // below to open a fresh copy.
        Activity editor = editor(null);
        editor.findViewById(R.id.edit_image).performClick();
        IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        Activity content = AppLauncher.start(edit.intent);
        // Saving with nothing entered only shows a toast and keeps the editor open, while leaving
        // an untouched editor finishes it without a dialog.
        clickSave(content);
        assertTrue(ShadowToast.showedToast("请填写信息"));
        assertFalse(content.isFinishing());
        content.findViewById(R.id.title_bar_back).performClick();
        assertTrue(content.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        content = AppLauncher.start(edit.intent);
        // After seven images the gallery is told only 9 - 7 = 2 more may be added; adding those
        // two fills all nine cells and removes the add cell.
        giveResult(content, openGallery(content), Activity.RESULT_OK, galleryResult(7));
        IntentForResult gallery = openGallery(content);
        assertEquals(2, gallery.intent.getIntExtra("CAN_ADD_IMAGE_SIZE", -1));
        giveResult(content, gallery, Activity.RESULT_OK, galleryResult(2));
        assertEquals(9, count(content, R.id.image_grid)); // no add cell left
        content.findViewById(R.id.title_bar_back).performClick();
        CertainDialog ask = (CertainDialog) ShadowDialog.getLatestDialog();
        assertEquals("保存", ask.confirmText.getText().toString());
        assertEquals("不保存", ask.cancelText.getText().toString());
        // Choosing not to save finishes with RESULT_CANCELED and empties the static mDataList,
        // which would otherwise carry the images into the next editor.
        ask.cancelText.performClick();
        assertTrue(content.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(content).getResultCode());
        assertTrue(MomentContentActivity.mDataList.isEmpty());

        // editing saved content always asks, and 保存 there returns the content
        Activity filled = editor(moment("有内容", 0, 0, 0));
        filled.findViewById(R.id.edit_image).performClick();
        edit = shadowOf(filled).getNextStartedActivityForResult();
        content = AppLauncher.start(edit.intent);
        assertEquals("有内容", text(content, R.id.moment_content_text));
        content.findViewById(R.id.title_bar_back).performClick();
        ((CertainDialog) ShadowDialog.getLatestDialog()).confirmText.performClick();
        // Confirming returns RESULT_OK with the MomentContent, including the address the builder
        // set.
        assertEquals(Activity.RESULT_OK, shadowOf(content).getResultCode());
        assertEquals("上海", ((MomentContent) shadowOf(content).getResultIntent().getSerializableExtra("INTENT_KEY_MOMENT_DATA")).getAddress());
    }

    @Test
    public void commentTimesRunOnFromTheMomentTimeAndLeavingAsksOnlyWithComments() throws Exception {
        Activity editor = editor(moment("有评论", 0, 0, 2));
        editor.findViewById(R.id.edit_image).performClick();
        IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        Activity content = AppLauncher.start(edit.intent);
        // The moment time is set to 09:50 through the TimeDialog picker, saved and returned to the
        // editor, so later comment times start from it.
        content.findViewById(R.id.moment_content_time_text).performClick();
        TimeDialog time = (TimeDialog) ShadowDialog.getLatestDialog();
        time.timePicker.setCurrentHour(9);
        time.timePicker.setCurrentMinute(50);
        time.confirmText.performClick();
        clickSave(content);
        returnResult(editor, edit, content);

        editor.findViewById(R.id.comment_edit_btn).performClick();
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        Activity comments = AppLauncher.start(request.intent);
        idle(200);
        // Sending before an author is picked is refused with one toast; sending empty text is
        // refused with another.
        send(comments, "没有评论人");
        assertEquals("请添加评论人后再写评论内容", ShadowToast.getTextOfLatestToast());
        send(comments, "");
        assertEquals("评论内容不能不空", ShadowToast.getTextOfLatestToast());
        // the popup offers the authors of the comments already there
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView authors = popup.getContentView().findViewById(R.id.lv_add_user);
        // The author popup offers the two authors of the existing comments; position 1 selects the
        // second, 评1.
        assertEquals(2, authors.getAdapter().getCount());
        authors.performItemClick(null, 1, 1);
        // 9 * 60 + 50 = 590 minutes. Each new comment must be no earlier than the one before and
        // under 30 minutes after it, so the first may fall from 09:50 up to 10:19.
        int last = 9 * 60 + 50;
        for (int i = 0; i < 4; i++) {
            send(comments, "第" + i + "条");
        }
        List<Comment> rows = comments(comments.findViewById(R.id.lv_chat_message));
        // Two existing comments plus four sent make six; subList(2, 6) holds only the new ones.
        assertEquals(6, rows.size());
        for (Comment comment : rows.subList(2, 6)) {
            assertEquals("评1", comment.getUserName());
            String[] hourMinute = comment.getShowTime().split(":");
            int minutes = Integer.parseInt(hourMinute[0]) * 60 + Integer.parseInt(hourMinute[1]);
            assertTrue(comment.getShowTime(), minutes >= last && minutes < last + 30);
            last = minutes;
        }

        // With comments present, leaving asks whether to save them; declining finishes with
        // RESULT_CANCELED.
        comments.findViewById(R.id.title_bar_back).performClick();
        CertainDialog ask = (CertainDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否保存评论信息", ask.messageText.getText().toString());
        ask.cancelText.performClick();
        assertTrue(comments.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(comments).getResultCode());

        // An editor without comments lets the comments screen close at once, with no dialog.
        Activity none = editor(null);
        none.findViewById(R.id.comment_edit_btn).performClick();
        Activity empty = AppLauncher.start(shadowOf(none).getNextStartedActivity());
        empty.findViewById(R.id.title_bar_back).performClick();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void likeButtonPreselectsOnlyWhileThereAreLikers() throws Exception {
        Activity editor = editor(null);
        ArrayList<User> users = new ArrayList<User>();
        for (int i = 0; i < 2; i++) {
            User user = new User();
            user.setName("用户" + i);
            user.setAvatarPath("/u" + i + ".png");
            users.add(user);
        }
        editor.findViewById(R.id.like_user_list_empty_view).performClick();
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // A cancelled result leaves the liker grid empty; result code 295 with two users fills it.
        giveResult(editor, request, Activity.RESULT_CANCELED, null);
        assertEquals(0, count(editor, R.id.like_user_grid_view));
        giveResult(editor, request, 295, new Intent().putExtra("INTENT_KEY_USER_DATA", users));
        assertEquals(2, count(editor, R.id.like_user_grid_view));

        // Returning an empty list clears the grid again, after which the like button opens the
        // picker without a preselected list.
        giveResult(editor, request, 295, new Intent().putExtra("INTENT_KEY_USER_DATA", new ArrayList<User>()));
        assertEquals(0, count(editor, R.id.like_user_grid_view));
        editor.findViewById(R.id.like_edit_btn).performClick();
        assertFalse(shadowOf(editor).getNextStartedActivityForResult().intent.hasExtra("INTENT_SELECTED_USER_LIST"));
    }
}
