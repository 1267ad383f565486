/*
 * File helpers. They pick the cache and pictures folders, falling back to internal storage, and
 * share one 8 KB copy loop used both to unpack assets and to read text files.
 */
package cn.lordavex.spurious.support.utils;

import android.content.Context;
import android.os.Environment;

import cn.lordavex.spurious.global.SpuriousApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * The app's cache directory, on external storage when it is mounted.
     */
    public static String getDiskCacheDirPath(Context context) {
        File dir = null;
        // getExternalCacheDir is only tried when external storage is mounted. It can still return
        // null, which the next check covers.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // mkdirs returns false when the folder already exists. The result is ignored, and the path
        // is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The folder of the saved pictures: the app's pictures folder on external storage (created if
     * needed).
     */
    public static String getExternalSdCardPath() {
        // Uses the application context, so callers need no Context of their own.
        Context context = SpuriousApplication.getApplication();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // Fallback when external storage isn't available: a Pictures folder under the internal
            // files directory.
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Copies the asset to destPath, replacing any file there.
     */
    public static void copyAssetToFile(Context context, String assetName, String destPath) throws IOException {
        File dest = new File(destPath);
        // Creates the destination's folders first, since FileOutputStream fails when the parent
        // folder is missing.
        dest.getParentFile().mkdirs();
        // Both streams are closed even when copying fails, but a failure can leave a partly
        // written file.
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        }
    }

    public static String readUTF8(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Bytes are collected first and decoded at once, so a multi-byte character split
            // across two reads stays whole.
            return out.toString("UTF-8");
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        // read returns -1 only at the end of the stream. length can be less than the buffer, so
        // only that many bytes are written.
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }
}
