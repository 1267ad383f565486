/*
 * Stand-in for ShareSDK's one-click share (cn.sharesdk.onekeyshare.OnekeyShare): keeps the title and
 * the image path, and show() opens Android's share chooser on the image (ACTION_SEND, image/*).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
    private String title;
    private String imagePath;

    /** There is no platform sign-in to skip. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        if (imagePath != null) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        context.startActivity(Intent.createChooser(send, title));
    }
}
