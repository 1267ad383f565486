/*
 * Thin wrappers that build an explicit Intent for a screen class, optionally with extras or a
 * request code, and start it from the given Activity.
 */
package cn.lordavex.spurious.support.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Starts screens from an Activity, so results come back to that Activity.
 */
public class ActivityUtils {

    public static void moveToActivity(Activity ctx, Class<?> cls) {
        ctx.startActivity(new Intent(ctx, cls));
    }

    public static void moveToActivity(Activity ctx, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(ctx, cls);
        intent.putExtras(extras);
        ctx.startActivity(intent);
    }

    /**
     * The result arrives in ctx's onActivityResult with this requestCode, so the code must differ
     * from the caller's other requests.
     */
    public static void moveToActivityForResult(Activity ctx, Class<?> cls, int requestCode) {
        ctx.startActivityForResult(new Intent(ctx, cls), requestCode);
    }

    public static void moveToActivityForResult(Activity ctx, Class<?> cls, int requestCode, Bundle extras) {
        // Same as moveToActivity with extras, but started for a result.
        Intent intent = new Intent(ctx, cls);
        intent.putExtras(extras);
        ctx.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the url in the browser.
     */
    public static void moveToBrowserWithUrl(Activity ctx, String url) {
        // An implicit view Intent, so the system chooses which app shows the url.
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
