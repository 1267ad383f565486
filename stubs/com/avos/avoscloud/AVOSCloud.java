/*
 * Stand-in for the LeanCloud (com.avos.avoscloud) Android SDK and its server: the SDK's set-up.
 * initialize starts the in-process server (CloudServer): it loads the store from data.json and
 * serves its files over loopback HTTP.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    /** The application id and key are not checked: the stand-in holds one app's data. */
    public static void initialize(Context context, String applicationId, String clientKey) {
        CloudServer.start(context);
    }

    /** Requests run in process and never time out. */
    public static void setNetworkTimeout(int milliseconds) {
    }
}
