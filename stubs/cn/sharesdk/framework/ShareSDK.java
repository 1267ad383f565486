/*
 * Stand-in for ShareSDK's framework (cn.sharesdk.framework.ShareSDK), the sharing service: there
 * are no platforms to register, so initialisation does nothing; OnekeyShare hands shares to Android.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
