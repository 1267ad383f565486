/*
 * Holds the last avatar file and scales bitmaps.
 */
package cn.lordavex.spurious.support.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;

public class ImageUtil {
    /**
     * The file of the last cropped avatar. ImageSelector writes every crop to a new file, so a path
     * stored from here keeps showing its own image.
     */
    public static File croppedImage;

    /**
     * Returns a new bitmap scaled by the two factors, e.g. 0.5f and 0.5f halve both sides.
     */
    public static Bitmap scaleImage(Bitmap src, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // Scales the full source about its origin, and the last argument turns on filtering for
        // smoother edges. The output size follows the factors: a 375 px side at 200 / 375 gives
        // 200.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
