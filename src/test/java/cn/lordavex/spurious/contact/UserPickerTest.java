/*
 * Robolectric tests of the user picker as it is opened for moment likes (request code 295, several
 * users), for the chat speaker (294, one user) and straight through MoveToHelper. The picker shows
 * hand-added users on tab 0 and default users on tab 1, each list under letter headers. Its result
 * repeats the request code as the result code and carries the users under INTENT_KEY_USER_DATA.
 * That extra is a list when several users may be chosen and a single User when only one may. The
 * tests cover titles, the tab shown first, checks kept on reopening and after a recreate, sorting,
 * and how 批量点赞 draws users.
 */
package cn.lordavex.spurious.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import cn.lordavex.spurious.AppLauncher;
import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.vp.chat.edit.ChatEditActivity;
import cn.lordavex.spurious.vp.contact.select_user.SelectUserActivity;
import cn.lordavex.spurious.vp.moment.MomentActivity;

import static cn.lordavex.spurious.AppLauncher.idle;
import static cn.lordavex.spurious.AppLauncher.text;
import static cn.lordavex.spurious.contact.Contacts.DEFAULT_SORTED;
import static cn.lordavex.spurious.contact.Contacts.names;
import static cn.lordavex.spurious.contact.Contacts.pickerList;
import static cn.lordavex.spurious.contact.Contacts.rowsShown;
import static cn.lordavex.spurious.contact.Contacts.save;
import static cn.lordavex.spurious.contact.Contacts.tapRow;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user picker (SelectUserActivity) as its callers open it. */
@RunWith(RobolectricTestRunner.class)
public class UserPickerTest {

    private static Activity open(IntentForResult asked) throws InterruptedException {
        Activity picker = AppLauncher.start(asked.intent);
        // The idle lets the pager build its tab fragments, which pickerList needs.
        idle(300);
        return picker;
    }

    @SuppressWarnings("unchecked")
    private static List<User> returned(Activity picker) {
        // Valid only for multi-choice pickers, where the extra is a list. The cast is unchecked.
        return (List<User>) shadowOf(picker).getResultIntent().getSerializableExtra("INTENT_KEY_USER_DATA");
    }

    private static void showTab(Activity picker, int radioButton) throws InterruptedException {
        picker.findViewById(radioButton).performClick();
        idle(300);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void momentLikesSaveTheCheckedUsersOfBothTabsAndReopenWithThemChecked() throws Exception {
        Activity main = AppLauncher.launch(3000);
        save("赵六", false);
        save("Amy", false);
        Activity moment = AppLauncher.start(new Intent(main, MomentActivity.class));
        // With no likes yet, the empty view opens the picker for request code 295.
        moment.findViewById(R.id.like_user_list_empty_view).performClick();
        IntentForResult asked = shadowOf(moment).getNextStartedActivityForResult();
        assertEquals(295, asked.requestCode);
        Activity picker = open(asked);

        assertEquals("为“朋友圈点赞”选择用户", text(picker, R.id.tv_sub_title));
        assertEquals("保存", text(picker, R.id.title_bar_right_container_text1));
        assertEquals("批量点赞", text(picker, R.id.title_bar_right_container_text));
        ListView added = pickerList(picker, 0);
        assertEquals(asList("[A]Amy", "[Z]赵六"), rowsShown(added));
        // the users the splash imported (asset zip and cloud) are the network users
        assertEquals(DEFAULT_SORTED, names(pickerList(picker, 1)));
        // In this mode a tap checks the row and the picker stays open.
        tapRow(added, "赵六");
        showTab(picker, R.id.network_users_radio_btn);
        ListView network = pickerList(picker, 1);
        tapRow(network, "李娜");
        tapRow(network, "老王");
        // The second tap on 李娜 unchecks it, so only 老王 is checked on this tab.
        tapRow(network, "李娜");
        // 老王 has no header because it shares the L initial of the row above it.
        assertEquals(asList("[A]Alice", "[B]Bob", "[L]李娜", "老王*", "Lily", "[W]王芳"), rowsShown(network).subList(0, 6));
        picker.findViewById(R.id.title_bar_right_container_text1).performClick();

        assertTrue(picker.isFinishing());
        // The result code repeats the request code 295 instead of RESULT_OK.
        assertEquals(295, shadowOf(picker).getResultCode());
        // The added tab's choices come before the network tab's.
        assertEquals(asList("赵六", "老王"), names(returned(picker)));

        // back in the moment, the like button reopens the picker with those users checked
        shadowOf(moment).receiveResult(asked.intent, 295, shadowOf(picker).getResultIntent());
        moment.findViewById(R.id.like_edit_btn).performClick();
        picker = open(shadowOf(moment).getNextStartedActivityForResult());
        assertEquals(asList("[A]Amy", "[Z]赵六*"), rowsShown(pickerList(picker, 0)));
        showTab(picker, R.id.network_users_radio_btn);
        assertEquals(asList("[A]Alice", "[B]Bob", "[L]李娜", "老王*", "Lily", "[W]王芳"), rowsShown(pickerList(picker, 1)).subList(0, 6));
    }

    @Test
    public void afterARotationTheShownTabsGiveTheSavedUsers() throws Exception {
        Activity main = AppLauncher.launch(3000);
        Activity moment = AppLauncher.start(new Intent(main, MomentActivity.class));
        moment.findViewById(R.id.like_user_list_empty_view).performClick();
        // Built through an ActivityController so that the same picker can be recreated.
        ActivityController<SelectUserActivity> picking = Robolectric.buildActivity(SelectUserActivity.class,
                shadowOf(moment).getNextStartedActivityForResult().intent).setup();
        idle(300);
        // recreate destroys the activity and builds a new one from saved state, as a rotation
        // does. The tap below goes to the restored tab.
        picking.recreate();
        idle(300);
        Activity picker = picking.get();

        tapRow(pickerList(picker, 1), "李娜");
        picker.findViewById(R.id.title_bar_right_container_text1).performClick();
        assertEquals(asList("李娜"), names(returned(picker)));
    }

    @Test
    public void chatPicksOneUserFoundWithTheSideBar() throws Exception {
        for (String name : DEFAULT_SORTED) {
            save(name, true);
        }
        Activity chat = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), ChatEditActivity.class));
        chat.findViewById(R.id.bottom_user_avatar).performClick();
        // The 对话方 option of the popup opens the picker with request code 294.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_option_from).performClick();
        IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(294, asked.requestCode);
        Activity picker = open(asked);

        assertEquals("为“微信对话”选择用户", text(picker, R.id.tv_sub_title));
        assertEquals("添加", text(picker, R.id.title_bar_right_container_text1));
        // Batch like is hidden, since only one user is chosen here.
        assertFalse(picker.findViewById(R.id.title_bar_right_container_text).isShown());
        // nothing added by hand: the network tab comes to the front
        assertEquals(1, ((ViewPager) picker.findViewById(R.id.view_pager)).getCurrentItem());
        ListView network = pickerList(picker, 1);
        Contacts.touchLetter(network, "W");
        // W jumps to position 5, the first W name in DEFAULT_SORTED.
        assertEquals(5, network.getFirstVisiblePosition());
        assertEquals("[W]王芳", rowsShown(network).get(0));
        Contacts.touchLetter(network, "Q");
        // No user starts with Q, so the list stays where it was.
        assertEquals(5, network.getFirstVisiblePosition());
        // In single choice, one tap finishes the picker with that user.
        tapRow(network, "小明");

        assertTrue(picker.isFinishing());
        assertEquals(294, shadowOf(picker).getResultCode());
        // Here the extra is a single User, not a list.
        User picked = (User) shadowOf(picker).getResultIntent().getSerializableExtra("INTENT_KEY_USER_DATA");
        assertEquals("小明", picked.getName());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void namesSortByTheirPinyinInitialWithHashLast() throws Exception {
        for (String name : asList("张三", "9号", "白云", "zoe", "阿宝", "_x", "Bill", "Émile")) {
            save(name, false);
        }
        Activity picker = openMultiPicker();

        // Chinese names sort by their pinyin initial and Latin ones by their first letter whatever
        // its case, so 白云 and Bill share B and 张三 and zoe share Z. Digits, symbols and accented
        // letters fall under # at the end.
        assertEquals(asList("[A]阿宝", "[B]白云", "Bill", "[Z]张三", "zoe", "[#]9号", "_x", "Émile"), rowsShown(pickerList(picker, 0)));
    }

    private static Activity openMultiPicker() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare host asks for a multi-choice picker with request code 295.
        MoveToHelper.moveToContactUserViewForResult(host, 295, "朋友圈点赞", SelectUserActivity.CHOICE_MODE_MULTI);
        return open(shadowOf(host).getNextStartedActivityForResult());
    }

    /** Asks 批量点赞 for a number in a new picker; the users returned, or null when it stays open. */
    private static List<User> batchLike(String number) throws InterruptedException {
        Activity picker = openMultiPicker();
        // The right title text is 批量点赞, which opens a dialog asking how many users to like.
        picker.findViewById(R.id.title_bar_right_container_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.zan_person_num_edit_text)).setText(number);
        dialog.findViewById(R.id.confirm).performClick();
        if (!picker.isFinishing()) {
            assertTrue(dialog.isShowing());
            return null;
        }
        assertFalse(dialog.isShowing());
        assertEquals(295, shadowOf(picker).getResultCode());
        List<User> users = returned(picker);
        // A set of the names must be as large as the list, so no user is returned twice.
        assertEquals("no user twice", users.size(), new HashSet<String>(names(users)).size());
        return users;
    }

    private static int addedByHand(List<User> users) {
        int added = 0;
        for (User user : users) {
            // Counts the users not flagged as default, that is, those added by hand.
            added += user.getDefaultUsers() ? 0 : 1;
        }
        return added;
    }

    @Test
    public void batchLikeReturnsTheAskedNumberSharedByBothTabsAndAtMost100() throws Exception {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 25; i++) {
            // user0 to user6 are added by hand and user7 to user24 are default users, 25 in all.
            names.add(save("user" + i, i >= 7).getName());
        }
        assertNull(batchLike(""));
        // An empty number and 0 are both refused.
        assertNull(batchLike("0"));

        // 7 of 25 added by hand: 5 takes ceil(7 / 25 * 5) = 2 of them and 3 network users
        List<User> five = batchLike("5");
        assertEquals(5, five.size());
        assertEquals(2, addedByHand(five));
        // Asking for all 25 returns exactly every stored user.
        assertEquals(new HashSet<String>(names), new HashSet<String>(names(batchLike("25"))));

        for (int i = 25; i < 105; i++) {
            // Eighty more default users make 105, more than the cap.
            save("user" + i, true);
        }
        List<User> capped = batchLike("250");
        assertEquals(100, capped.size());
        // All 7 hand-added users are kept: ceil(7 / 105 × 100) = ceil(6.67) = 7, plus 93 network
        // users.
        assertEquals(7, addedByHand(capped));
    }
}
