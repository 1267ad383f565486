/*
 * Drives ChatEditActivity the way a user would, through the ChatSteps and AppLauncher helpers:
 * choosing the two speakers, sending text, emoji, transfers, packets and pictures, and editing or
 * deleting rows by long press. The assertions read the editor's adapter through types(), which
 * turns each Message into its type plus a self marker. They also read the drawn row views, the
 * speaker popup's text, toasts and dialogs. ringIs, avatarOf, image and bubbleHeightDp sample the
 * rendered avatar, the stored users, generated JPEG files and bubble sizes. Each test builds its
 * own editor, and the adapter's list is the same live list as rows read earlier, so later edits
 * show up in it.
 */
package cn.lordavex.spurious.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.lordavex.spurious.AppLauncher;
import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.Message;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.vp.chat.edit.ChatEditActivity;
import cn.lordavex.spurious.vp.contact.select_user.SelectUserActivity;

import static cn.lordavex.spurious.AppLauncher.idle;
import static cn.lordavex.spurious.AppLauncher.text;
import static cn.lordavex.spurious.chat.ChatSteps.popup;
import static cn.lordavex.spurious.chat.ChatSteps.popupRows;
import static cn.lordavex.spurious.chat.ChatSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat editor: opening it, choosing the speakers, and the rows a user adds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatEditTest {

    /**
     * Encodes each adapter row as its type followed by "+" for the user's own side or "-" for the
     * partner, so a self text row reads "text+". Whole conversations compare as one string.
     */
    static List<String> types(ChatEditActivity editor) {
        List<String> types = new ArrayList<String>();
        for (Message message : editor.getAdapter().getDataList()) {
            types.add(message.getType() + (message.isSelf() ? "+" : "-"));
        }
        return types;
    }

    @Test
    public void templateUseFillsTheEditorWithItsRowsAndUsersSelfFirst() throws Exception {
        // Opens the editor from the "chat_dinner" template; the first assertion expects its six
        // rows and the popup's text to follow from that template.
        ChatEditActivity editor = ChatSteps.editorFromTemplate("chat_dinner", "约饭");

        assertEquals("[text-, text+, picture-, transfer+, receive-, system-]", types(editor).toString());
        // the rows read from the cloud keep their kind's view type
        assertEquals(Arrays.asList(0, 1, 3, 6, 5), viewTypes(editor.getAdapter(), 5));
        assertFalse(editor.findViewById(R.id.ll_guide_chat).isShown());
        assertTrue(popup().isShown());
        // After a template load, the popup names the self user ("小明") before the partner ("老王"),
        // each with a 更换 action instead of 添加.
        assertEquals("小明 更换 老王 更换", popupRows());
        // the alert names the partner, not the user himself
        assertEquals("与 老王 对话中", text(editor, R.id.tv_title_alert));
    }

    /**
     * Asks the adapter for the view type of positions 0 to rows-1, so rows must not exceed the
     * adapter's count.
     */
    static List<Integer> viewTypes(Adapter adapter, int rows) {
        List<Integer> viewTypes = new ArrayList<Integer>();
        for (int i = 0; i < rows; i++) {
            viewTypes.add(adapter.getItemViewType(i));
        }
        return viewTypes;
    }

    /** Whether the bottom avatar's ring, at its top, has the colour (give or take its smoothing). */
    static boolean ringIs(View avatar, int colorId) {
        // The avatar must already be laid out: Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(bitmap));
        // Samples the top-centre pixel, where the ring is drawn, instead of the image inside it.
        int shown = bitmap.getPixel(avatar.getWidth() / 2, 0);
        int color = avatar.getResources().getColor(colorId);
        // Compares by the sum of the red, green and blue differences and ignores alpha. For
        // example, a pixel of (250, 100, 100) against a colour of (255, 100, 100) differs by 5,
        // well under 24.
        return Math.abs(Color.red(shown) - Color.red(color)) + Math.abs(Color.green(shown) - Color.green(color))
                + Math.abs(Color.blue(shown) - Color.blue(color)) < 24;
    }

    /**
     * Returns the avatar path of the first user with that exact name. If no user matches, it
     * throws an AssertionError carrying the name, so the test fails and shows what was missing.
     */
    static String avatarOf(String name) {
        for (User user : new DatabaseManager().getUserList(DatabaseManager.TYPE_ALL)) {
            if (user.getName().equals(name)) {
                return user.getAvatarPath();
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void popupRowsPickTheSpeakersMakeOneSpeakAndChangeAUser() throws Exception {
        ChatEditActivity editor = ChatSteps.blankEditor();
        assertTrue(popup().isShown());
        // A blank editor shows 添加 for both sides until users are picked.
        assertEquals("我 添加 对话方 添加", popupRows());
        popup().findViewById(R.id.self_option_root_layout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).peekNextStartedActivityForResult();
        // Choosing the self side must start the user picker for a result with request code 294 in
        // single-choice mode; pickUser then answers that request with the named user.
        assertEquals(294, picker.requestCode);
        assertEquals(SelectUserActivity.CHOICE_MODE_SINGLE.intValue(), picker.intent.getIntExtra("INTENT_CHOICE_MODE", 0));
        AppLauncher.pickUser(editor, "Alice");
        popup().findViewById(R.id.target_option_root_layout).performClick();
        AppLauncher.pickUser(editor, "老王");
        // After both picks, each side shows the chosen name with 更换, and the title alert names
        // only the partner.
        assertEquals("Alice 更换 老王 更换", popupRows());
        assertEquals("与 老王 对话中", text(editor, R.id.tv_title_alert));

        View avatar = editor.findViewById(R.id.bottom_user_avatar);
        // Choosing a speaker closes the popup and recolours the ring on the bottom avatar, so the
        // ring shows who will speak next.
        ChatSteps.speak(editor, true);
        assertFalse(popup().isShown());
        assertTrue(ringIs(avatar, R.color.self_avatar_background));
        ChatSteps.send(editor, "我先说");
        ChatSteps.speak(editor, false);
        assertTrue(ringIs(avatar, R.color.target_avatar_background));
        ChatSteps.send(editor, "我再说");
        // Between the user's text and the partner's text, the editor holds a system row, as the
        // expected list shows.
        assertEquals("[text+, system-, text-]", types(editor).toString());

        // 更换 gives the self side another user; the rows it sent take the new avatar
        avatar.performClick();
        popup().findViewById(R.id.tv_option_to).performClick();
        AppLauncher.pickUser(editor, "Bob");
        List<Message> rows = editor.getAdapter().getDataList();
        // Only rows from the self side take Bob's avatar; the partner's row at index 2 keeps 老王's
        // avatar.
        assertEquals(avatarOf("Bob"), rows.get(0).getAvatarPath());
        assertEquals(avatarOf("老王"), rows.get(2).getAvatarPath());
        assertEquals("Bob 更换 老王 更换", popupRows());
        assertEquals("与 老王 对话中", text(editor, R.id.tv_title_alert));
    }

    @Test
    public void textIsSentByTheButtonOrTheKeyboardOnlyOnceBothSidesAreChosen() throws Exception {
        ChatEditActivity editor = ChatSteps.blankEditor();
        EditText box = (EditText) editor.findViewById(R.id.bottom_edit_text);
        box.setText("早");
        // Typed text swaps the add button for the send button.
        assertTrue(editor.findViewById(R.id.bottom_send_image).isShown());
        assertFalse(editor.findViewById(R.id.bottom_add_image).isShown());
        editor.findViewById(R.id.bottom_send_image).performClick();
        // Sending with no speakers chosen only toasts; the adapter stays empty, so no row is
        // created without both users.
        assertEquals("请选择双方用户后再发送消息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, editor.getAdapter().getCount());

        ChatSteps.chooseSpeakers(editor);
        ChatSteps.send(editor, "早");
        box.setText("吃了吗");
        // The keyboard's send action takes the same path as the button; idle(100) lets the posted
        // work run before the checks.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle(100);

        // Sending clears the box, and an empty box brings the add button back.
        assertEquals("", box.getText().toString());
        assertTrue(editor.findViewById(R.id.bottom_add_image).isShown());
        assertEquals("[text-, system-, text-]", types(editor).toString());
        assertEquals("早", editor.getAdapter().getItem(0).getMessageContent());
        // The third row is read from its drawn view rather than its Message, so this checks what
        // is shown on screen.
        assertEquals("吃了吗", text(ChatSteps.row(editor, 2), R.id.et_message_item));
        assertFalse(editor.findViewById(R.id.ll_guide_chat).isShown());
    }

    @Test
    public void aTouchBeforeTheFirstRowsNoticeIsDueFindsTheListInStep() throws Exception {
        ChatEditActivity editor = ChatSteps.editorWithSpeakers();
        // The self side speaks, so the expected result is one self text followed by the system
        // row.
        ChatSteps.speak(editor, true);
        ((EditText) editor.findViewById(R.id.bottom_edit_text)).setText("早");
        editor.findViewById(R.id.bottom_send_image).performClick();
        // the screen lays out row 0, and a touch comes within the 50 ms before the notice is due
        View root = editor.getWindow().getDecorView();
        ListView list = (ListView) editor.findViewById(R.id.lv_chat_message);
        // Forces a measure and layout of the whole window at its current size, then a touch-mode
        // change, to imitate a touch arriving while the new row's notice is still pending.
        list.requestLayout();
        root.measure(MeasureSpec.makeMeasureSpec(root.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(root.getHeight(), MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        list.onTouchModeChanged(true);
        idle(100);
        // The rows must be the same two after the touch: nothing is lost and nothing is added
        // twice.
        assertEquals("[text+, system-]", types(editor).toString());
    }

    @Test
    public void emojiPanelPutsTheTappedCodeIntoTheBoxAndRowsShowItsImage() throws Exception {
        ChatEditActivity editor = ChatSteps.editorWithSpeakers();
        editor.findViewById(R.id.btn_face).performClick();
        // The face panel opens through posted work, so the test waits before checking that it is
        // shown.
        idle(100);
        assertTrue(editor.findViewById(R.id.ll_facechoose).isShown());
        ViewPager pager = (ViewPager) editor.findViewById(R.id.vp_contains);
        // The pager opens on item 1.
        assertEquals(1, pager.getCurrentItem());
        GridView page = null;
        // Takes the first GridView among the pager's attached children as the page to tap.
        for (int i = 0; page == null; i++) {
            page = pager.getChildAt(i) instanceof GridView ? (GridView) pager.getChildAt(i) : null;
        }
        // Taps the grid's first cell; the box then holds that emoji's code, "[微笑]".
        page.performItemClick(null, 0, 0);

        EditText box = (EditText) editor.findViewById(R.id.bottom_edit_text);
        assertEquals("[微笑]", box.getText().toString());
        // The span range 0 to 4 covers the whole four-character code, and exactly one image span
        // must replace it.
        assertEquals(1, box.getText().getSpans(0, 4, ImageSpan.class).length);
        editor.findViewById(R.id.bottom_send_image).performClick();
        CharSequence shown = ((TextView) ChatSteps.row(editor, 0).findViewById(R.id.et_message_item)).getText();
        // The sent row draws the code as an image too, and sending closes the face panel.
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
        assertFalse(editor.findViewById(R.id.ll_facechoose).isShown());
    }

    @Test
    public void plusMenuSendsATransferWithItsReceiptAndAPacketWithItsNotice() throws Exception {
        ChatEditActivity editor = ChatSteps.editorWithSpeakers();
        // The transfer and the first packet come from the self side, and the second packet from
        // the partner.
        ChatSteps.speak(editor, true);
        ChatSteps.menu(editor, R.id.rl_transfer);
        ChatSteps.enter(R.id.zan_person_num_edit_text, "0.5");
        ChatSteps.menu(editor, R.id.ll_bottom_packet_button);
        ChatSteps.enter(R.id.et_message_content, "恭喜发财");
        ChatSteps.speak(editor, false);
        ChatSteps.menu(editor, R.id.ll_bottom_packet_button);
        ChatSteps.enter(R.id.et_message_content, "回礼");

        assertFalse(editor.findViewById(R.id.ll_bottom_menus).isShown());
        // A transfer brings the receiver's receipt row, and a packet brings its receivePicket
        // notice on the same side. The system row comes between the self rows and the partner
        // rows.
        assertEquals("[transfer+, receive-, system-, packet+, receivePicket+, packet-, receivePicket-]", types(editor).toString());
        View transfer = ChatSteps.row(editor, 0);
        // "0.5" is shown to two decimals, "￥0.50", on both the transfer and its receipt.
        assertEquals("￥0.50 转账给老王", text(transfer, R.id.tv_money) + " " + text(transfer, R.id.tv_transaction_top));
        assertEquals("￥0.50", text(ChatSteps.row(editor, 1), R.id.tv_money));
        assertEquals("恭喜发财", text(ChatSteps.row(editor, 3), R.id.tv_red_packet_desc));
        // A self packet's notice reads as the partner collecting it.
        assertEquals("老王领取了你的红包", text(ChatSteps.row(editor, 4), R.id.tv_hint_content));
        // the partner's packet is received by the user: the notice names the partner
        assertEquals("你领取了老王的红包", text(ChatSteps.row(editor, 6), R.id.tv_hint_content));
    }

    /**
     * Writes a solid blue JPEG of the given size, at quality 90, to path and returns the same
     * path. Missing parent directories are created first, so the path must have a parent.
     */
    static String image(String path, int width, int height) throws Exception {
        new File(path).getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    static int bubbleHeightDp(ChatEditActivity editor, int position) {
        View bubble = ChatSteps.row(editor, position).findViewById(R.id.iv_message_picture);
        // Converts the bubble's layout height from pixels to dp by dividing by the screen density
        // and rounding; for example, 250 px at density 2.0 gives 125.
        return Math.round(bubble.getLayoutParams().height / bubble.getResources().getDisplayMetrics().density);
    }

    @Test
    public void pictureComesFromTheGalleryOrTheCameraAndCanBeDeleted() throws Exception {
        // Registers MediaStand under the "media" authority before the editor starts, so image
        // queries are answered from its images list.
        MediaStand media = Robolectric.setupContentProvider(MediaStand.class, "media");
        ChatEditActivity editor = ChatSteps.editorWithSpeakers();
        String tall = image(editor.getFilesDir() + "/DCIM/tall.jpg", 100, 200);
        // The row's fourth value, "相机", is the bucket name the folder list shows later.
        media.images.add(new String[]{"1", tall, "dcim", "相机"});
        // Grants READ_MEDIA_IMAGES up front.
        shadowOf(editor.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");

        ChatSteps.menu(editor, R.id.ll_bottom_picture_button);
        ChatSteps.tap(R.id.item_popupwindows_Photo);
        // The gallery path starts its own picker for a result with request code 594; the test runs
        // that activity itself and sends its result back to the editor.
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(594, gallery.requestCode);
        Activity buckets = AppLauncher.start(gallery.intent);
        ListView folders = (ListView) buckets.findViewById(R.id.image_bucket_list);
        assertEquals("相机", text(folders.getChildAt(0), R.id.image_bucket_name));
        // Opens the first folder, picks its first image, and forwards the picker's result code and
        // intent to the editor.
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        ((GridView) buckets.findViewById(R.id.image_bucket_grid)).performItemClick(null, 0, 0);
        shadowOf(editor).receiveResult(gallery.intent, shadowOf(buckets).getResultCode(), shadowOf(buckets).getResultIntent());
        idle(100);

        ChatSteps.menu(editor, R.id.ll_bottom_picture_button);
        ChatSteps.tap(R.id.item_popupwindows_camera);
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries no data, so the editor must read the file it named in
        // EXTRA_OUTPUT; the test writes a 300×200 image there before reporting RESULT_OK.
        String wide = image(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 300, 200);
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle(100);

        assertEquals("[picture-, system-, picture-]", types(editor).toString());
        assertEquals(tall, editor.getAdapter().getItem(0).getPicturePath());
        assertEquals(wide, editor.getAdapter().getItem(2).getPicturePath());
        // The tall 100×200 picture and the wide 300×200 one get different bubble heights, 125 dp
        // and 78 dp.
        assertEquals(125, bubbleHeightDp(editor, 0));
        assertEquals(78, bubbleHeightDp(editor, 2));

        // a picture's menu has no modify item: its second item deletes, after the confirm
        assertEquals("[插入发送时间, 删除本条消息]", ChatSteps.longPress(editor, 2, R.id.iv_message_picture, 1));
        // Delete needs the confirm tap; afterwards the wide picture is gone and the system row
        // stays.
        ChatSteps.tap(R.id.confirm);
        assertEquals("[picture-, system-]", types(editor).toString());
    }

    @Test
    public void longPressModifiesARowInsertsItsTimeOrDeletesItAndTheMarkRemovesATime() throws Exception {
        ChatEditActivity editor = ChatSteps.editorWithSpeakers();
        ChatSteps.send(editor, "原话");
        ChatSteps.menu(editor, R.id.rl_transfer);
        ChatSteps.enter(R.id.zan_person_num_edit_text, "10");
        ChatSteps.menu(editor, R.id.ll_bottom_packet_button);
        ChatSteps.enter(R.id.et_message_content, "红包");
        // This is the adapter's own list, so later assertions on rows see every edit made through
        // the dialogs.
        List<Message> rows = editor.getAdapter().getDataList();
        // Without a speak call, the transfer and packet come from the partner, so the receipt row
        // is on the self side.
        assertEquals("[text-, system-, transfer-, receive+, packet-, receivePicket-]", types(editor).toString());

        assertEquals("[修改对话内容, 插入发送时间, 删除本条消息]", ChatSteps.longPress(editor, 0, R.id.et_message_item, 0));
        // The modify dialog opens holding the row's current text.
        assertEquals("原话", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_message_content)).getText().toString());
        ChatSteps.enter(R.id.et_message_content, "改过的话");
        assertEquals("改过的话", text(ChatSteps.row(editor, 0), R.id.et_message_item));
        // a new amount on the receipt also goes to its transfer
        assertEquals("[修改显示金额, 插入发送时间, 删除本条记录]", ChatSteps.longPress(editor, 3, R.id.ll_transaction_layout, 0));
        ChatSteps.enter(R.id.zan_person_num_edit_text, "20");
        // The transfer at index 2 and its receipt at index 3 both hold 20.0 after only the receipt
        // was edited.
        assertEquals("20.0 20.0", rows.get(2).getSum() + " " + rows.get(3).getSum());
        ChatSteps.longPress(editor, 4, R.id.ll_red_packet_layout, 0);
        ChatSteps.enter(R.id.et_message_content, "大红包");
        assertEquals("大红包", text(ChatSteps.row(editor, 4), R.id.tv_red_packet_desc));

        // an inserted time (an hour unlike the row before) shows as HH:mm; its mark removes it
        int hour = (Integer.parseInt(rows.get(3).getTime().split(":")[0]) + 12) % 24;
        // Menu item 1 on the packet row inserts a time through a dialog with a TimePicker.
        ChatSteps.longPress(editor, 4, R.id.ll_red_packet_layout, 1);
        TimePicker picker = (TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(5);
        ChatSteps.tap(R.id.tv_confirm);
        View packet = ChatSteps.row(editor, 4);
        // The label is the zero-padded hour and minute, such as "21:05".
        assertEquals(String.format("%02d:05", hour), text(packet, R.id.time));
        assertEquals(View.VISIBLE, packet.findViewById(R.id.time).getVisibility());
        // The time's delete mark asks first; after confirm, the label is GONE.
        packet.findViewById(R.id.iv_time_delete).performClick();
        assertEquals("是否要删除时间信息", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
        ChatSteps.tap(R.id.confirm);
        assertEquals(View.GONE, ChatSteps.row(editor, 4).findViewById(R.id.time).getVisibility());

        ChatSteps.longPress(editor, 0, R.id.et_message_item, 2);
        // Cancelling the delete dialog keeps all six rows.
        ChatSteps.tap(R.id.cancel);
        assertEquals(6, rows.size());
        ChatSteps.longPress(editor, 0, R.id.et_message_item, 2);
        ChatSteps.tap(R.id.confirm);
        // Confirming removes the first text row, which leaves the system row at the top.
        assertEquals("[system-, transfer-, receive+, packet-, receivePicket-]", types(editor).toString());
    }

    @Test
    public void leavingAsksFirstOnlyWhenThereAreRows() throws Exception {
        ChatEditActivity empty = ChatSteps.blankEditor();
        empty.findViewById(R.id.title_bar_back).performClick();
        // With no rows, the back button in the title bar finishes at once.
        assertTrue(empty.isFinishing());

        ChatEditActivity editor = ChatSteps.editorWithSpeakers();
        ChatSteps.send(editor, "你好");
        // With rows, both the system back and the title bar back show the dialog_moment_tips
        // prompt; cancel keeps the editor open and confirm finishes it.
        AppLauncher.back(editor);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(editor.getString(R.string.dialog_moment_tips), text(dialog, R.id.message));
        ChatSteps.tap(R.id.cancel);
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.title_bar_back).performClick();
        ChatSteps.tap(R.id.confirm);
        assertTrue(editor.isFinishing());
    }
}
