/*
 * Stand-in for the LeanCloud (com.avos.avoscloud) Android SDK and its server: a user (class _User).
 * The logged-in user's id is kept in the app's SharedPreferences, as a session cached on the device.
 */
package com.avos.avoscloud;

public class AVUser extends AVObject {

    AVUser(String objectId) {
        super(CloudServer.USER_CLASS, objectId);
    }

    /** The cached session's user, or null; asks no server. */
    public static AVUser getCurrentUser() {
        return CloudServer.currentUser();
    }

    public static void logOut() {
        CloudServer.setCurrentUser(null);
    }
}
