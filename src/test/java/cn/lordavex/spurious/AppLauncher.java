package cn.lordavex.spurious;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import im.fir.FirServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android does: the launcher activity of the manifest, then
 * each activity that the showing one starts, while the main looper runs.
 */
public final class AppLauncher {

    private AppLauncher() {
    }

    /**
     * Launches the app and runs the main looper for at least minMillis of looper time. The update
     * check goes to the fir.im stand-in unless the setting fir.api.url names another address.
     */
    public static Activity launch(long minMillis) throws InterruptedException {
        if (System.getProperty("fir.api.url") == null) {
            try {
                System.setProperty("fir.api.url", FirServer.start());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        for (long ran = 0; ran < minMillis || activity.isFinishing(); ran += 100) {
            idle(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = start(next);
            }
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
        for (long ran = 0; ran < ms; ran += 50) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Starts the activity that an intent names, through its whole creation, from a parcelled copy
     * of the intent as Android hands it on (so the two screens share no extras' objects).
     */
    public static Activity start(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            Class<? extends Activity> type = Class.forName(copy.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, copy).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the window of the activity into a PNG file. */
    public static File drawPng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
