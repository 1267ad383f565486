/*
 * Avatar picking spans the host activity. showDialog starts the camera or the gallery with this
 * class's request codes from the Activity given to the constructor, so that Activity must receive
 * the results. handleActivityResult then decodes the picture, crops and scales it, writes it out
 * and calls the listener. Gallery pictures are decoded in two passes: one reads only the size, and
 * the other decodes a sampled-down copy.
 */
package cn.lordavex.spurious.support.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择头像：拍照或从相册选择，然后裁剪成正方形头像。The host activity forwards its RESULT_OK
 * results to handleActivityResult; the crop is written to a new file that becomes
 * ImageUtil.croppedImage, and the listener is called with its path.
 */
public class ImageSelector {
    /**
     * The host's onActivityResult must pass these codes through unchanged, and they must not clash
     * with the host's other request codes.
     */
    public static final int REQUEST_CODE_CAMERA = 601;
    public static final int REQUEST_CODE_GALLERY = 602;
    /**
     * Side of the square avatar, in pixels.
     */
    private static final int AVATAR_SIZE = 200;

    /**
     * Starts the requests and supplies the content resolver and the files directory.
     */
    private Activity activity;

    public ImageSelector(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("设置头像")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item: 0 for the camera, 1 for the
                        // gallery.
                        if (which == 0) {
                            // Without EXTRA_OUTPUT the camera returns a small bitmap in "data",
                            // which is enough for an avatar.
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            // Limits the picker to images in the shared media store.
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
                        }
                    }
                })
                .show();
    }

    /**
     * Crops the picture returned for one of this selector's requests. Other request codes, and a
     * result without a readable picture, are ignored and the listener is not called.
     */
    public void handleActivityResult(int requestCode, Intent data, OnImageSelectedListener listener) {
        // Without an intent nothing came back, e.g. after a cancel.
        if (data == null) {
            return;
        }
        Bitmap picture = null;
        // The camera's picture comes back as a Bitmap in the extras under "data". The gallery
        // returns a content Uri instead.
        if (requestCode == REQUEST_CODE_CAMERA && data.getExtras() != null) {
            picture = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_CODE_GALLERY && data.getData() != null) {
            picture = readBitmap(data.getData());
        }
        if (picture == null) {
            return;
        }
        // null here means the file couldn't be written, and the listener is then not called.
        File avatar = cropToNewFile(picture);
        if (avatar != null) {
            // Set before the listener runs, so the listener can also read ImageUtil.croppedImage.
            ImageUtil.croppedImage = avatar;
            listener.onImageSelected(avatar.getPath());
        }
    }

    /**
     * Decodes the picked image, halving its size while it stays at least twice the avatar size.
     */
    private Bitmap readBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            decode(uri, options);
            options.inSampleSize = 1;
            // Doubles the sample size while the short side would stay at least AVATAR_SIZE after
            // another halving, using integer division. A 3000 x 4000 photo goes 1, 2, 4, 8 and
            // stops because 3000 / 16 = 187, so it decodes at 375 x 500.
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= AVATAR_SIZE) {
                options.inSampleSize *= 2;
            }
            // The second pass decodes the pixels with the chosen sample size, reopening the Uri
            // because each decode closes its stream.
            options.inJustDecodeBounds = false;
            return decode(uri, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        try {
            // Returns null when the stream isn't a decodable image.
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Takes the centre square of the picture, scales it to AVATAR_SIZE and writes it as a JPEG to a
     * new file under the app's files/avatar directory.
     */
    private File cropToNewFile(Bitmap picture) {
        // Side of the largest centred square: 375 for a 375 x 500 picture, cut from y = (500 -
        // 375) / 2 = 62.
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                (picture.getHeight() - side) / 2, side, side);
        // Factor that brings the side to AVATAR_SIZE: 200 / 375 ≈ 0.53. A picture smaller than
        // AVATAR_SIZE gives a factor above 1 and is enlarged.
        float scale = (float) AVATAR_SIZE / side;
        Bitmap avatar = ImageUtil.scaleImage(square, scale, scale);
        File dir = new File(activity.getFilesDir(), "avatar");
        dir.mkdirs();
        try {
            // createTempFile adds a unique part to the name, so each crop gets its own file and
            // older paths keep their images.
            File file = File.createTempFile("avatar", ".jpg", dir);
            OutputStream out = new FileOutputStream(file);
            try {
                avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                // Closed even when compress throws, so the file handle isn't left open.
                out.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface OnImageSelectedListener {
        void onImageSelected(String imagePath);
    }
}
