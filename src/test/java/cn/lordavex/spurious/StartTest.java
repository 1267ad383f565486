/*
 * Covers the first and repeated launches. Each test starts the app with AppLauncher.launch and
 * checks that the main screen shows the template fragment and hides the history fragment. It then
 * reads the users back from DatabaseManager to see what the launch imported, with and without a
 * network.
 */
package cn.lordavex.spurious;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.lordavex.spurious.support.utils.PreferencesUtils;
import cn.lordavex.spurious.vp.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: from the launcher through the splash to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Sorted by name so two snapshots compare equal whatever order the database returns them in;
     * the second-launch check in the first test depends on this.
     */
    private static List<String> userNames() {
        List<String> names = new ArrayList<String>();
        for (User user : new DatabaseManager().getUserList(DatabaseManager.TYPE_ALL)) {
            names.add(user.getName());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * The cast needs the launch to have ended on MainActivity; the instanceof check comes first so
     * a wrong screen fails as an assertion rather than a ClassCastException.
     */
    private static void assertTemplateTabShown(Activity activity) {
        assertTrue(activity instanceof MainActivity);
        FragmentActivity main = (FragmentActivity) activity;
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.template_fragment).isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.history_fragment).isHidden());
    }

    @Test
    public void firstLaunchImportsTheDefaultUsersOnceAndOpensTheTemplateTab() throws Exception {
        Activity activity = AppLauncher.launch(3000);

        assertTemplateTabShown(activity);
        Context app = RuntimeEnvironment.getApplication();
        // The preference flag records that the default users were imported, and a second launch
        // must see it.
        assertTrue(PreferencesUtils.getBoolean(app, "PRE_KEY_ADD_DEFAULT_USERS"));
        List<String> names = userNames();
        // the asset's users and the cloud account's resources, all default users
        assertTrue(names.toString(), names.contains("张伟") && names.contains("007特工") && names.contains("老王"));
        // Every user present counts as a network user, so the import added nothing of any other
        // type.
        assertEquals(names.size(), new DatabaseManager().getUserList(DatabaseManager.TYPE_NETWORK_USERS).size());

        // a second launch imports nothing again
        assertTemplateTabShown(AppLauncher.launch(3000));
        // The same sorted list after relaunching means nothing was imported a second time and
        // nothing was dropped.
        assertEquals(names, userNames());
    }

    @Test
    public void firstLaunchWithoutNetworkToastsAndStillOpensTheMainScreen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to code that asks
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity activity = AppLauncher.launch(3000);

        // the splash's toast and the template tab's, with the same text
        assertTrue(ShadowToast.showedToast("网络未连接，请检查网络"));
        // Exactly two toasts: one from the splash and one from the template tab, and nothing more.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTemplateTabShown(activity);
        // Offline, the asset user "张伟" is still imported while the cloud user "老王" is missing, so
        // only the cloud part depends on the network.
        assertTrue(userNames().contains("张伟"));
        assertFalse(userNames().contains("老王"));
    }
}
