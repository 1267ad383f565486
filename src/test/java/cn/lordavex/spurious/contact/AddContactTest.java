/*
 * Robolectric tests of adding a contact, run with native graphics so saved avatars can be decoded
 * and their pixels read. Each test reaches the add screen through a caller that starts it for
 * result with request code 296. It then feeds back a camera picture or a gallery file through the
 * shadow activity's receiveResult, and types a name and taps save with the Contacts helpers.
 * Finally it checks the toasts, whether the screen finished, the user rows DatabaseManager returns
 * and the colour of the stored avatar file.
 */
package cn.lordavex.spurious.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import cn.lordavex.spurious.AppLauncher;
import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.vp.moment.content.MomentContentActivity;

import static cn.lordavex.spurious.AppLauncher.idle;
import static cn.lordavex.spurious.contact.Contacts.names;
import static cn.lordavex.spurious.contact.Contacts.takePhoto;
import static cn.lordavex.spurious.contact.Contacts.typeAndSave;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a contact (AddContactUserActivity): avatar from the camera or the gallery, name, 保存. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddContactTest {

    private static List<User> addedUsers() {
        // Only users added by hand. The tests read them by index, in the order this list returns
        // them.
        return new DatabaseManager().getUserList(DatabaseManager.TYPE_MY_ADDED_USERS);
    }

    /** The colour of the avatar file at a corner and at its centre, which must agree. */
    private static int avatarColour(User user) throws IOException {
        byte[] jpeg = Files.readAllBytes(Paths.get(user.getAvatarPath()));
        Bitmap avatar = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Whatever size the picture had, the stored avatar must be 200 pixels wide.
        assertEquals(200, avatar.getWidth());
        int corner = avatar.getPixel(3, 3);
        // The blue channels must agree within 8, which leaves room for JPEG rounding. With the
        // wide gallery picture, a green corner against a blue centre fails here.
        assertEquals(Color.blue(corner), Color.blue(avatar.getPixel(100, 100)), 8);
        // A red channel above 200 gives Color.RED, otherwise a blue channel above 200 gives
        // Color.BLUE. Anything else returns the raw corner pixel, so a failed assert shows it.
        return Color.red(corner) > 200 ? Color.RED : Color.blue(corner) > 200 ? Color.BLUE : corner;
    }

    private static Activity startAddScreen() {
        // A bare activity only hosts the helper's startActivityForResult, which the shadow records
        // instead of launching.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MoveToHelper.moveToAddContactUserViewForResult(host);
        IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(296, asked.requestCode);
        return AppLauncher.start(asked.intent);
    }

    @Test
    public void pickerAddsAContactWithACameraPhotoAndShowsItInTheAddedTab() throws Exception {
        // One default user and none added by hand, so the picker opens on its network tab, index
        // 1.
        Contacts.save("Bob", true);
        Activity content = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), MomentContentActivity.class));
        content.findViewById(R.id.moment_content_avatar_image).performClick();
        Activity picker = AppLauncher.start(shadowOf(content).getNextStartedActivityForResult().intent);
        idle(300);
        ViewPager pager = (ViewPager) picker.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        // The right title text asks for the add screen with the same request code 296 as
        // startAddScreen.
        picker.findViewById(R.id.title_bar_right_container_text1).performClick();
        IntentForResult adding = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(296, adding.requestCode);
        Activity add = AppLauncher.start(adding.intent);
        assertEquals("上传新用户", ((TextView) add.findViewById(R.id.title_bar_app_name_text)).getText().toString());

        takePhoto(add, Color.RED);
        // Leading and trailing spaces are trimmed before storing, as the stored name checked below
        // shows.
        typeAndSave(add, " 赵六 ");

        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        User stored = addedUsers().get(0);
        assertEquals("赵六", stored.getName());
        assertFalse(stored.getDefaultUsers());
        assertEquals(new File(add.getFilesDir(), "avatar"), new File(stored.getAvatarPath()).getParentFile());
        assertEquals(Color.RED, avatarColour(stored));
        // back in the picker the added tab is reloaded and comes to the front
        shadowOf(picker).receiveResult(adding.intent, Activity.RESULT_OK, null);
        idle(300);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(asList("[Z]赵六"), Contacts.rowsShown(Contacts.pickerList(picker, 0)));
    }

    @Test
    public void savingWithoutAnAvatarOrANameToastsAndStoresNothing() throws Exception {
        Activity add = startAddScreen();
        typeAndSave(add, "赵六");
        assertEquals("请添加头像", ShadowToast.getTextOfLatestToast());

        // a cancelled camera leaves the contact without an avatar
        add.findViewById(R.id.add_contact_avatar_image).performClick();
        // Item 0 of the avatar menu is the camera. The canceled result leaves the avatar unset.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        typeAndSave(add, "赵六");
        // A count of two toasts shows the second save was refused again, and that it is not just
        // the first toast still being the latest.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请添加头像", ShadowToast.getTextOfLatestToast());

        takePhoto(add, Color.RED);
        // A name of spaces only counts as empty after trimming.
        typeAndSave(add, "   ");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        assertFalse(add.isFinishing());
        // No user of any type was stored, since this test seeds none.
        assertTrue(new DatabaseManager().getUserList(DatabaseManager.TYPE_ALL).isEmpty());
    }

    @Test
    public void twoContactsKeepTheirOwnAvatars() throws Exception {
        Activity first = startAddScreen();
        takePhoto(first, Color.RED);
        typeAndSave(first, "甲");

        // the second from the gallery: a wide picture, blue only in its middle square
        Activity second = startAddScreen();
        second.findViewById(R.id.add_contact_avatar_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Bitmap wide = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.GREEN);
        // Columns 300 to 599 over the full height make the middle 300 by 300 square blue, with
        // green on both sides.
        for (int x = 300; x < 600; x++) {
            for (int y = 0; y < 300; y++) {
                wide.setPixel(x, y, Color.BLUE);
            }
        }
        File picked = new File(second.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's answer carries the picture's file Uri as its data.
        shadowOf(second).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        typeAndSave(second, "乙");

        List<User> users = addedUsers();
        assertEquals(asList("甲", "乙"), names(users));
        // Different paths show that the second save did not overwrite the first avatar file.
        assertNotEquals(users.get(0).getAvatarPath(), users.get(1).getAvatarPath());
        assertEquals(Color.RED, avatarColour(users.get(0)));
        assertEquals(Color.BLUE, avatarColour(users.get(1)));
    }
}
