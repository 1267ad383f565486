/*
 * Checks the new-version prompt that follows launch. Before each test FirServer is started and its
 * address is handed to the app through the fir.api.url system property, so the launch queries that
 * server for the newest release. The first test uses the release the server offers without any
 * added ones; its install URL ends in the app id and 2. The second adds a release whose
 * versionShort equals the app's, then stops the server so the request fails, and expects no prompt
 * either time.
 */
package cn.lordavex.spurious.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.lordavex.spurious.AppLauncher;
import cn.lordavex.spurious.R;
import cn.lordavex.spurious.update.FirConfig;
import cn.lordavex.spurious.vp.main.MainActivity;
import im.fir.FirServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new-version prompt: the splash asks the fir.im stand-in for the newest release, the main
 * screen offers it when its versionShort differs from the app's versionName (1.0.0).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Base URL returned by FirServer.start; the expected install URL is built on it.
     */
    private String fir;

    @Before
    public void startStandIn() throws Exception {
        fir = FirServer.start();
        System.setProperty("fir.api.url", fir);
    }

    @After
    public void dropAddedReleases() {
        // Clearing the property keeps later tests from reading the address of a stopped server.
        FirServer.stop();
        System.clearProperty("fir.api.url");
    }

    @Test
    public void newerVersionIsOfferedAndUpgradeOpensItsInstallUrl() throws Exception {
        Activity main = AppLauncher.launch(3000);
        assertTrue(main instanceof MainActivity);

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull("no prompt", prompt);
        assertTrue(prompt.isShowing());
        assertEquals("有新的版本，是否升级？", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        assertEquals("暂不升级", ((TextView) prompt.findViewById(R.id.cancel)).getText().toString());
        // Confirming must open an ACTION_VIEW intent at the release's install URL, joined to the
        // server's address.
        prompt.findViewById(R.id.confirm).performClick(); // 升级
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(fir + "/download/" + FirConfig.APP_ID + "/2"), browser.getData());
    }

    @Test
    public void sameVersionOrNoAnswerGivesNoPrompt() throws Exception {
        // versionShort 1.0.0 equals the app's versionName, so the launch must end on the main
        // screen with no dialog.
        FirServer.addRelease(FirConfig.APP_ID, "{\"versionShort\": \"1.0.0\", \"build\": \"3\", \"installUrl\": \"/download/3\"}");
        assertTrue(AppLauncher.launch(3000) instanceof MainActivity);
        assertNull(ShadowDialog.getLatestDialog());

        FirServer.stop(); // the address now refuses
        // With the request refused, the launch must still reach MainActivity and show no dialog.
        assertTrue(AppLauncher.launch(3000) instanceof MainActivity);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
