/*
 * Stand-in for the LeanCloud (com.avos.avoscloud) Android SDK and its server: the callback of
 * AVQuery.findInBackground, called on the main thread with the rows found or the error.
 */
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> objects, AVException e);
}
