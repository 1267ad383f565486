/*
 * saveScreenshot draws the window into a bitmap and writes it as a JPEG. It can also record a
 * HistoryItem through the DatabaseManager that RoboGuice supplies. showShare opens the share panel
 * on a picture path, such as the file saveScreenshot wrote.
 */
package cn.lordavex.spurious.support.shot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.model.db_model.HistoryItem;
import cn.lordavex.spurious.support.db.DatabaseManager;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import roboguice.RoboGuice;

/**
 * 截屏: saves the screen the user sees as a JPEG and hands a saved picture to the share service.
 */
public class ScreenShotUtils {

    private static final int JPEG_QUALITY = 90;

    /**
     * Writes a JPEG of the whole window holding view (the tapped button) to imageFile, whose name
     * the caller also passes as fileName.
     *
     * @param addToHistory true for a picture the user made (chat, moment), which is also recorded
     *                     in the history tab with its title; false for a template preview that is
     *                     only shared
     */
    public static void saveScreenshot(Activity activity, View view, File imageFile, String title,
                                      String fileName, boolean addToHistory) {
        // The root view covers the whole window, not only the tapped view, so the picture shows
        // the full screen.
        View root = view.getRootView();
        // ARGB_8888 takes 4 bytes a pixel: 1080 x 1920 gives about 8 MB, which is why the bitmap
        // is recycled right after compressing.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));

        try (OutputStream out = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            e.printStackTrace();
            // No history entry is made for a failed write.
            return;
        } finally {
            // Runs on both the success and the failure path, and the bitmap isn't touched after
            // this.
            bitmap.recycle();
        }

        if (addToHistory) {
            HistoryItem item = new HistoryItem();
            item.setImagePath(imageFile.getPath());
            item.setItemTitle(title);
            // Time of saving, in milliseconds since the epoch.
            item.setTimestamp(System.currentTimeMillis());
            RoboGuice.getInjector(activity).getInstance(DatabaseManager.class).saveHistoryItemToDB(item);
        }
    }

    public static void showShare(Activity activity, String imagePath) {
        // The SDK is set up before OnekeyShare is built and shown.
        ShareSDK.initSDK(activity);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(activity.getString(R.string.share));
        oks.setImagePath(imagePath);
        oks.show(activity);
    }
}
