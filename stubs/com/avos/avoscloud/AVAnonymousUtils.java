/*
 * Stand-in for the LeanCloud (com.avos.avoscloud) Android SDK and its server: anonymous login, which
 * makes a new user on the server and caches it as the current user.
 */
package com.avos.avoscloud;

public class AVAnonymousUtils {

    public static void logIn(final LogInCallback<AVUser> callback) {
        CloudServer.request(CloudServer::logInAnonymously, callback::done);
    }
}
