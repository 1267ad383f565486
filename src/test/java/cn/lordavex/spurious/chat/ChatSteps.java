/*
 * Drives the chat editor in Robolectric tests the way a user does, by clicking the app's own views
 * and reading popups and dialogs through Robolectric shadows. Each step depends on what the step
 * before it left open. next launches whatever the given activity last asked to start, popup reads
 * the application's most recent popup window, and enter and tap act on the most recent dialog. So
 * each must come right after the click that opened that window. Steps that change the editor end
 * with idle.
 */
package cn.lordavex.spurious.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.lordavex.spurious.AppLauncher;
import cn.lordavex.spurious.R;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.vp.chat.edit.ChatEditActivity;

import static cn.lordavex.spurious.AppLauncher.idle;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What a user does in the chat screens, through the app's own views. */
final class ChatSteps {

    private ChatSteps() {
    }


    /** Starts the activity that the given one started last. */
    static Activity next(Activity from) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // click finds nothing and fails the assert.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        Activity started = AppLauncher.start(intent);
        idle(200);
        return started;
    }

    /** Launches the app: edit tab, then its chat entry. */
    static ChatEditActivity blankEditor() throws InterruptedException {
        // The first click switches the bottom bar to the edit tab and the second starts the chat
        // editor. The cast below fails if another activity was started.
        Activity main = AppLauncher.launch(3000);
        main.findViewById(R.id.bottom_edit_cointer).performClick();
        main.findViewById(R.id.edit_chat_entry).performClick();
        return (ChatEditActivity) next(main);
    }

    /** A blank editor where Alice is 我 and 老王 is 对话方. */
    static ChatEditActivity editorWithSpeakers() throws InterruptedException {
        return chooseSpeakers(blankEditor());
    }

    /** Makes Alice 我 and 老王 对话方, in the popup and the picker. */
    static ChatEditActivity chooseSpeakers(ChatEditActivity editor) throws InterruptedException {
        // Nothing here opens a popup, so the editor must already show one, or popup fails with "no
        // popup". The popup is looked up again after each pick rather than kept.
        popup().findViewById(R.id.self_option_root_layout).performClick();
        AppLauncher.pickUser(editor, "Alice");
        popup().findViewById(R.id.target_option_root_layout).performClick();
        AppLauncher.pickUser(editor, "老王");
        return editor;
    }

    /** Launches the app, opens a chat template's preview and taps its "use". */
    static ChatEditActivity editorFromTemplate(String id, String name) throws InterruptedException {
        Activity main = AppLauncher.launch(3000);
        MoveToHelper.moveToDialogTemplatePreviewView(main, id, name);
        Activity template = next(main);
        // Waits until the progress overlay is no longer visible before tapping save, so the tap
        // reaches a loaded preview.
        AppLauncher.idleUntil(() -> template.findViewById(R.id.fl_progress_bar).getVisibility() != View.VISIBLE);
        template.findViewById(R.id.tv_top_save).performClick();
        return (ChatEditActivity) next(template);
    }

    static View popup() {
        // The most recently shown popup of the whole application. The assert turns its absence
        // into a named failure instead of a NullPointerException from getContentView.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", window);
        return window.getContentView();
    }

    /** Taps the bottom avatar, then the filled row of that side in the popup. */
    static void speak(ChatEditActivity editor, boolean self) throws InterruptedException {
        editor.findViewById(R.id.bottom_user_avatar).performClick();
        popup().findViewById(self ? R.id.self_option_root_layout : R.id.target_option_root_layout).performClick();
        idle(100);
    }

    static void send(ChatEditActivity editor, String text) throws InterruptedException {
        ((EditText) editor.findViewById(R.id.bottom_edit_text)).setText(text);
        // The text was set directly, without key events, and nothing checks it before the send
        // image is tapped.
        editor.findViewById(R.id.bottom_send_image).performClick();
        idle(100);
    }

    /** Opens the "+" menu and taps one of its items. */
    static void menu(ChatEditActivity editor, int item) {
        editor.findViewById(R.id.bottom_add_image).performClick();
        editor.findViewById(item).performClick();
    }

    /** Types into the open dialog's box and confirms. */
    static void enter(int box, String text) throws InterruptedException {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(box)).setText(text);
        // Works on whichever dialog was shown last: box is the id of an EditText inside it, and
        // confirming goes through tap with the shared confirm id.
        tap(R.id.confirm);
        idle(100);
    }

    /** The view the list's adapter makes for a row. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so the result reflects the
        // adapter's data whether or not that row is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The view the editor's adapter makes for a row (the list also holds a header). */
    static View row(ChatEditActivity editor, int position) {
        return editor.getAdapter().getView(position, null, (ListView) editor.findViewById(R.id.lv_chat_message));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The popup's two rows: name and option of 我, then of 对话方. */
    static String popupRows() {
        View popup = popup();
        // The _to ids hold the 我 row and the _from ids the 对话方 row. The four texts are joined by
        // single spaces.
        return text(popup, R.id.tv_user_name_to) + " " + text(popup, R.id.tv_option_to) + " "
                + text(popup, R.id.tv_user_name_from) + " " + text(popup, R.id.tv_option_from);
    }

    /** Long-presses a view of a row and taps an item of the menu; returns the menu's items. */
    static String longPress(ChatEditActivity editor, int position, int view, int item) {
        // The row is built fresh and not attached to the list, so only its own long-click listener
        // runs. The latest AlertDialog must be the menu that listener opened.
        row(editor, position).findViewById(view).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        menu.clickOnItem(item);
        return Arrays.toString(menu.getItems());
    }

    /** Taps a button of the open dialog. */
    static void tap(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }
}
