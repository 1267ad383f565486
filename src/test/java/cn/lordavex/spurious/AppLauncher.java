/*
 * Drives the app inside a Robolectric test. launch starts the launcher activity and keeps running
 * the main looper in 100 ms steps, starting whatever activity the current one asks for. A test
 * therefore ends on the screen where the app settles. idle and idleUntil advance looper time in
 * small slices, with short real sleeps so that work on other threads can post back. The other
 * helpers read views, press back, follow a share chooser, answer a user picker and save the window
 * as an image. Every activity is started through start, which parcels the intent first.
 */
package cn.lordavex.spurious;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import im.fir.FirServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android does: the launcher activity of the manifest, then
 * each activity that the showing one starts, while the main looper runs; and the steps that the
 * tests of every area share.
 */
public final class AppLauncher {

    private AppLauncher() {
    }

    /**
     * Launches the app and runs the main looper for at least minMillis of looper time. The update
     * check goes to the fir.im stand-in unless the setting fir.api.url names another address.
     */
    public static Activity launch(long minMillis) throws InterruptedException {
        // A system property lasts for the whole JVM, so only the first launch starts a FirServer.
        // Later launches reuse its address.
        if (System.getProperty("fir.api.url") == null) {
            try {
                System.setProperty("fir.api.url", FirServer.start());
            } catch (IOException e) {
                // The checked IOException is wrapped so that launch declares only
                // InterruptedException.
                throw new IllegalStateException(e);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launch intent names the launcher activity, just as a home screen would
        // start it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        // ran grows by 100 on each pass. The loop also keeps going past minMillis while the
        // current activity is finishing, such as a splash that has just started the main view,
        // until a successor replaces it.
        for (long ran = 0; ran < minMillis || activity.isFinishing(); ran += 100) {
            idle(100);
            // getNextStartedActivity consumes the intent, so each started activity is followed
            // only once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = start(next);
            }
            // Stops once ran passes 30000, about 30 s of looper time, so an activity that stays in
            // the finishing state cannot hang the test.
            if (ran > 30000) {
                break;
            }
        }
        return activity;
    }

    /**
     * Runs the main looper for ms of looper time, letting the background threads (the import, the
     * cloud calls, image loads) work meanwhile.
     */
    public static void idle(long ms) throws InterruptedException {
        // Each 50 ms slice of looper time comes with a 5 ms real sleep. idle(100) therefore moves
        // the clock 100 ms in two slices and sleeps about 10 ms.
        for (long ran = 0; ran < ms; ran += 50) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper, with time for the background threads, until done holds (or 20 s). */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of idle(100), which is 20 s of looper time. The condition is checked
        // before each round, so a condition that is already true costs nothing.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(100);
        }
        // Returns the final value so that callers can tell a timeout from success.
        return done.getAsBoolean();
    }

    /** The back key, pressed and released. */
    public static void back(Activity activity) {
        // Both events are sent because an activity acts on back only when a release follows the
        // press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Running the looper lets whatever the back press posted, such as a finish, happen before
        // the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        // id must name a TextView in the activity's current layout, or the cast or the call fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static int count(Activity activity, int id) {
        return ((AdapterView<?>) activity.findViewById(id)).getAdapter().getCount();
    }

    /** The picture that the share chooser the activity started hands on. */
    public static File sharedFile(Activity activity) throws InterruptedException {
        // Only peeks, without consuming, while waiting for the activity to start something.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Fails the test if the started intent is not a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT. The file path comes from that
        // intent's EXTRA_STREAM uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** In the user picker that the activity has just opened, taps the named user and hands the result back, as Android does. */
    public static IntentForResult pickUser(Activity from, String name) throws InterruptedException {
        // The plain started-activity entry is taken as well, so a later getNextStartedActivity
        // does not see this start again.
        IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        Activity picker = start(request.intent);
        ArrayList<View> found = new ArrayList<View>();
        idleUntil(() -> {
            // The picker's list fills in over time, so the search repeats until a bound row shows
            // the name. found is filled only once, because idleUntil stops as soon as it is
            // non-empty.
            picker.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // The first match is used. The walk climbs from the text view to its ancestor with the id
        // content_container, and that view is what gets clicked.
        View row = found.get(0);
        while (row.getId() != R.id.content_container) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The picker's result code and intent are delivered to from by hand, matched to the
        // request intent. from is then resumed as it would be on returning to the foreground.
        shadowOf(from).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(from);
        idle(200);
        return request;
    }

    /**
     * Starts the activity that an intent names, through its whole creation, from a parcelled copy
     * of the intent as Android hands it on (so the two screens share no extras' objects).
     */
    public static Activity start(Intent intent) {
        // Writing the intent into a Parcel and reading it back gives a fresh Intent with fresh
        // extras, as crossing between processes does.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position is rewound to the start before the copy is read back.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            // The activity class is found from the component name, so the intent must be explicit.
            // An unknown name ends in an IllegalStateException.
            Class<? extends Activity> type = Class.forName(copy.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, post-create, resume and visible, so the returned activity
            // is already showing.
            return Robolectric.buildActivity(type, copy).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the window of the activity into a PNG file. */
    public static File drawPng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1 px, because createBitmap rejects a zero size and a window that
        // has not been laid out reports one.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The parent folders are created so that a new output folder works.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
