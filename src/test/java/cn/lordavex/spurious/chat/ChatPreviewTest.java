/*
 * Checks ChatPreviewActivity as opened from the editor's title bar action: the guards before it
 * opens, the rows it draws, saving the screen as a JPEG history item, and sharing. preview()
 * clicks the action and returns the activity the editor started. Saved pictures are checked
 * through DatabaseManager's history list and the file each item names. Share and save must reuse
 * one saved file rather than write another.
 */
package cn.lordavex.spurious.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.lordavex.spurious.AppLauncher;
import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.HistoryItem;
import cn.lordavex.spurious.model.db_model.Message;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.vp.chat.edit.ChatEditActivity;
import cn.lordavex.spurious.vp.chat.preview.ChatPreviewActivity;
import cn.lordavex.spurious.vp.main.MainActivity;

import static cn.lordavex.spurious.AppLauncher.idle;
import static cn.lordavex.spurious.AppLauncher.text;
import static cn.lordavex.spurious.chat.ChatSteps.row;
import static cn.lordavex.spurious.chat.ChatSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat preview: what it shows, saving the picture into history, and sharing it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatPreviewTest {

    /**
     * ChatSteps.next returns the activity the editor started; the cast fails if the preview guards
     * stopped it and something else opened.
     */
    static ChatPreviewActivity preview(ChatEditActivity editor) throws InterruptedException {
        editor.findViewById(R.id.title_bar_right_container_text).performClick();
        return (ChatPreviewActivity) ChatSteps.next(editor);
    }

    @Test
    public void previewNeedsBothUsersAndRowsThenDrawsEveryRowAsTheEditorDoes() throws Exception {
        // The image provider is registered before the editor starts.
        Robolectric.setupContentProvider(MediaStand.class, "media");
        ChatEditActivity editor = ChatSteps.blankEditor();
        editor.findViewById(R.id.title_bar_right_container_text).performClick();
        // The users are checked before the content: with neither present, the users toast comes
        // first; with users chosen, the empty-content toast follows.
        assertEquals("请选择用户后再预览", ShadowToast.getTextOfLatestToast());
        ChatSteps.chooseSpeakers(editor);
        editor.findViewById(R.id.title_bar_right_container_text).performClick();
        assertEquals("请添加内容后再预览", ShadowToast.getTextOfLatestToast());

        ChatSteps.speak(editor, true);
        // The emoji code inside the text must reach the preview as an image span, as checked on
        // row 0.
        ChatSteps.send(editor, "你好[微笑]");
        ChatSteps.menu(editor, R.id.rl_transfer);
        ChatSteps.enter(R.id.zan_person_num_edit_text, "0.5");
        ChatSteps.speak(editor, false);
        ChatSteps.menu(editor, R.id.ll_bottom_packet_button);
        ChatSteps.enter(R.id.et_message_content, "回礼");
        ChatSteps.menu(editor, R.id.ll_bottom_picture_button);
        ChatSteps.tap(R.id.item_popupwindows_camera);
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the camera file before answering RESULT_OK, so the picture row has something to
        // decode.
        ChatEditTest.image(output.getPath(), 300, 200);
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ChatPreviewActivity preview = preview(editor);

        // The preview's title joins the self name and the partner's name, and the top bar shows
        // only the partner.
        assertEquals("Alice与老王的对话", preview.getIntent().getStringExtra("INTENT_KEY_CHAT_TITLE"));
        assertEquals("老王", text(preview, R.id.name));
        ListView list = (ListView) preview.findViewById(R.id.list_preview);
        // Six rows in order: text, transfer, its receipt, packet, its notice, picture.
        assertEquals(6, list.getCount());
        CharSequence hello = ((TextView) row(list, 0).findViewById(R.id.et_message_item)).getText();
        assertEquals(1, ((Spanned) hello).getSpans(0, hello.length(), ImageSpan.class).length);
        View transfer = row(list, 1);
        assertEquals("￥0.50 转账给老王", text(transfer, R.id.tv_money) + " " + text(transfer, R.id.tv_transaction_top));
        assertEquals("￥0.50", text(row(list, 2), R.id.tv_money));
        assertEquals("回礼", text(row(list, 3), R.id.tv_red_packet_desc));
        assertEquals("你领取了老王的红包", text(row(list, 4), R.id.tv_hint_content));
        ImageView picture = (ImageView) row(list, 5).findViewById(R.id.iv_message_picture);
        // the image loader decodes the file on a background thread
        assertTrue(AppLauncher.idleUntil(() -> picture.getDrawable() != null));
        // The preview hides the time delete mark that the editor offers.
        assertFalse(row(list, 5).findViewById(R.id.iv_time_delete).isShown());
    }

    @Test
    public void saveWritesTheScreenAsJpegRecordsItAndOpensHistoryWithItFirst() throws Exception {
        HistoryItem older = new HistoryItem();
        older.setImagePath("/old.jpg");
        older.setItemTitle("旧图");
        // The earlier timestamp means the new save must be listed first.
        older.setTimestamp(1000);
        new DatabaseManager().saveHistoryItemToDB(older);
        ChatPreviewActivity preview = preview(ChatSteps.editorFromTemplate("chat_dinner", "约饭"));
        View bar = preview.findViewById(R.id.rl_top_layout_preview);
        // Each tap on the root toggles the top bar.
        preview.findViewById(R.id.root_layout).performClick();
        assertFalse(bar.isShown());
        preview.findViewById(R.id.root_layout).performClick();
        assertTrue(bar.isShown());

        preview.findViewById(R.id.tv_top_save).performClick();

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving hides the bar again.
        assertFalse(bar.isShown());
        List<HistoryItem> history = new DatabaseManager().getHistoryItemList();
        assertEquals(2, history.size());
        HistoryItem saved = history.get(0);
        assertEquals("小明与老王的对话", saved.getItemTitle());
        byte[] jpeg = Files.readAllBytes(new File(saved.getImagePath()).toPath());
        // Builds a little-endian value from the first two bytes, because << binds tighter than |;
        // the JPEG start marker FF D8 gives 0xD8FF.
        assertEquals(0xD8FF, (jpeg[0] & 0xff) | (jpeg[1] & 0xff) << 8);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the image's size, without decoding the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
        // The saved picture is as tall as the window's decor view, so it is the whole screen.
        assertEquals(preview.getWindow().getDecorView().getHeight(), size.outHeight);

        idle(100);
        Intent main = shadowOf(preview).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After idle, saving opens MainActivity with fragment index 3.
        assertEquals(3, main.getIntExtra("INTENT_KEY_MAIN_FRAGMENT_INDEX", -1));
    }

    @Test
    public void shareSavesOnceWithoutLeavingAndAlwaysHandsOnTheSavedPicture() throws Exception {
        ChatPreviewActivity preview = preview(ChatSteps.editorFromTemplate("chat_birthday", "生日祝福"));
        preview.findViewById(R.id.tv_top_shared).performClick();
        idle(100);
        // The first share writes the picture and records it as history, but starts no activity and
        // shows no save toast.
        File saved = AppLauncher.sharedFile(preview);
        assertTrue(saved.isFile());
        assertEquals(saved.getPath(), new DatabaseManager().getHistoryItemList().get(0).getImagePath());
        assertEquals(null, shadowOf(preview).getNextStartedActivity());
        assertFalse(ShadowToast.showedToast("保存成功"));

        preview.findViewById(R.id.tv_top_shared).performClick();
        idle(100);
        // Later shares, including one after an explicit save, hand on the same file, and history
        // keeps a single item.
        assertEquals(saved, AppLauncher.sharedFile(preview));
        preview.findViewById(R.id.tv_top_save).performClick();
        idle(100);
        shadowOf(preview).getNextStartedActivity();
        preview.findViewById(R.id.tv_top_shared).performClick();
        idle(100);
        assertEquals(saved, AppLauncher.sharedFile(preview));
        assertEquals(1, new DatabaseManager().getHistoryItemList().size());
    }

    @Test
    public void aReusedRowGetsItsTimeLabelBack() throws Exception {
        List<Message> rows = new ArrayList<Message>();
        // Builds two self text rows: the first shows its time and the second hides it.
        for (boolean shown : new boolean[]{true, false}) {
            Message message = new Message();
            message.setType("text");
            message.setIsSelf(true);
            message.setMessageContent(shown ? "有时间" : "没时间");
            message.setTime(shown ? "10:00" : "10:01");
            message.setIsShowTime(shown);
            message.setAvatarPath("/none.jpg");
            rows.add(message);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatPreviewActivity.class);
        intent.putExtra("INTENT_KEY_CHAT_MESSAGE_LIST", (Serializable) rows);
        ChatPreviewActivity preview = (ChatPreviewActivity) AppLauncher.start(intent);
        ListView list = (ListView) preview.findViewById(R.id.list_preview);

        // Drawing row 1 first gives a view whose time layout is GONE.
        View hidden = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, hidden.findViewById(R.id.time_layout).getVisibility());
        // Passing that view back as convertView for row 0 must make the time layout visible again
        // and show "10:00".
        View reused = list.getAdapter().getView(0, hidden, list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.time_layout).getVisibility());
        assertEquals("10:00", text(reused, R.id.time));
    }
}
