/*
 * Launches the app through AppLauncher, draws whichever activity ends up showing into
 * target/start.png, and prints that activity's class name with the picture's absolute path.
 */
package cn.lordavex.spurious;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start of the app under Robolectric (README: mvn -B -q test -Dtest=Start): launches the
 * launcher activity, lets the splash hand over, prints the activity showing and writes its picture
 * to target/start.png. Not a test: surefire's default patterns leave it out of mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Takes the activity AppLauncher reports once the launch settles; it is the splash or
        // whatever the splash handed over to.
        Activity activity = AppLauncher.launch(3000);
        File png = AppLauncher.drawPng(activity, new File("target/start.png"));
        System.out.println("Showing: " + activity.getClass().getName() + ", picture: " + png.getAbsolutePath());
    }
}
