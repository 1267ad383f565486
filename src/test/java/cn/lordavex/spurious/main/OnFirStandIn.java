package cn.lordavex.spurious.main;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.IOException;

import im.fir.FirServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of this area's tests: every launch's update check goes to the fir.im stand-in (the setting
 * fir.api.url), not to the real address. Its data holds 1.1.0, newer than the app's 1.0.0.
 */
abstract class OnFirStandIn {

    @BeforeClass
    public static void pointUpdateCheckAtStandIn() throws IOException {
        System.setProperty("fir.api.url", FirServer.start());
    }

    @AfterClass
    public static void stopStandIn() {
        FirServer.stop();
        System.clearProperty("fir.api.url");
    }


    /** The back key, pressed and released. */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
