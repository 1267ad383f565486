/*
 * Shared steps for the contact tests. save writes users straight through DatabaseManager, and
 * pickerList reaches a tab's list inside the picker's ViewPager. rowsShown and tapRow work on the
 * list's laid-out children, so they see only rows that fit on screen, while names reads the
 * adapter and sees every row. touch sends single MotionEvents, which touchLetter and longPress
 * pair into a press and a release. takePhoto answers the camera intent with a one-colour bitmap.
 */
package cn.lordavex.spurious.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.support.section_list.SideBar;

import static cn.lordavex.spurious.AppLauncher.idle;
import static org.robolectric.Shadows.shadowOf;

/** What the contact tests do on the screens: touches, the rows shown, a picture fed back as the camera would. */
final class Contacts {

    /** The default users of the app's data (asset zip and cloud account) in the lists' order. */
    static final List<String> DEFAULT_SORTED = Arrays.asList("Alice", "Bob", "李娜", "老王", "Lily", "王芳", "小明", "小红", "张伟", "007特工");

    private Contacts() {
    }

    static User save(String name, boolean defaultUser) {
        User user = new User();
        user.setName(name);
        // The avatar path is made up and no file is written. For example, Amy gets /none/Amy.jpg.
        user.setAvatarPath("/none/" + name + ".jpg");
        user.setDefaultUsers(defaultUser);
        new DatabaseManager().saveUserToDB(user);
        return user;
    }

    /** The list of the picker's tab: 0 = users added by hand, 1 = network (default) users. */
    static ListView pickerList(Activity picker, int tab) {
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its pages.
        // If the page was never created, the lookup is null and getView throws
        // NullPointerException.
        return (ListView) ((FragmentActivity) picker).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab).getView().findViewById(R.id.user_list);
    }

    static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Counts every row of the adapter, laid out or not. Each item must be a User, or the
            // cast fails.
            names.add(((User) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    static List<String> names(List<User> users) {
        List<String> names = new ArrayList<String>();
        for (User user : users) {
            names.add(user.getName());
        }
        return names;
    }

    /** The rows laid out: "[L]name" for a row with a letter header, "name*" for a checked one. */
    static List<String> rowsShown(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Children are only the rows laid out now, so a long list is cut to what fits the screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView catalog = (TextView) row.findViewById(R.id.catalog);
            CheckBox select = (CheckBox) row.findViewById(R.id.select);
            // For example, a checked row with a visible Z header and the name 赵六 reads [Z]赵六*.
            // Layouts without a select box never get the star.
            rows.add((catalog.getVisibility() == View.VISIBLE ? "[" + catalog.getText() + "]" : "")
                    + ((TextView) row.findViewById(R.id.user_name)).getText()
                    + (select != null && select.isShown() && select.isChecked() ? "*" : ""));
        }
        return rows;
    }

    static void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.user_name)).getText().toString().equals(name)) {
                // Taps the content container of the first row whose name matches exactly, not the
                // row itself.
                row.findViewById(R.id.content_container).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not shown in " + rowsShown(list));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Puts a finger on the letter of the side bar found beside the list, and lifts it. */
    static void touchLetter(ListView list, String letter) throws InterruptedException {
        View sideBar = ((View) list.getParent()).findViewById(R.id.sidebar);
        // y is the middle of the letter's band. With a bar 260 high and 26 letters, index 2 gives
        // 260 × 2.5 / 26 = 25. A letter not in LETTERS has index -1 and lands half a band above
        // the bar.
        float y = sideBar.getHeight() * (Arrays.asList(SideBar.LETTERS).indexOf(letter) + 0.5f) / SideBar.LETTERS.length;
        touch(sideBar, MotionEvent.ACTION_DOWN, sideBar.getWidth() / 2f, y);
        idle(100);
        touch(sideBar, MotionEvent.ACTION_UP, sideBar.getWidth() / 2f, y);
        idle(100);
    }

    /** Holds a finger on a row of the list until the long press fires. */
    static void longPress(ListView list, int child) throws InterruptedException {
        View row = list.getChildAt(child);
        // The coordinates are in the list's frame, since getTop is relative to the list and the
        // events go to the list.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, y);
        // The 1000 ms hold between down and up is what lets the long press fire before the up ends
        // the gesture.
        idle(1000);
        touch(list, MotionEvent.ACTION_UP, row.getWidth() / 2f, y);
        idle(100);
    }

    /** Taps the avatar of AddContactUserActivity, chooses 拍照 and returns a picture of one colour as the camera does. */
    static void takePhoto(Activity add, int colour) {
        add.findViewById(R.id.add_contact_avatar_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(add).getNextStartedActivity();
        // The 320 by 240 bitmap rides in the data extra, where a camera's capture intent puts its
        // thumbnail.
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    static void typeAndSave(Activity add, String name) {
        ((EditText) add.findViewById(R.id.add_contact_name_text)).setText(name);
        // The right title text is the save button. Nothing waits after the tap, so callers read
        // toasts and results at once.
        add.findViewById(R.id.title_bar_right_container_text).performClick();
    }
}
