/*
 * Stand-in for the LeanCloud (com.avos.avoscloud) Android SDK and its server: the callback of
 * AVQuery.getInBackground, called on the main thread with the object or the error.
 */
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
