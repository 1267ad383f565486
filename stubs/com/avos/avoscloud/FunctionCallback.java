/*
 * Stand-in for the LeanCloud (com.avos.avoscloud) Android SDK and its server: the callback of
 * AVCloud.callFunctionInBackground, called on the main thread with the function's result or the error.
 */
package com.avos.avoscloud;

public abstract class FunctionCallback<T> {
    public abstract void done(T object, AVException e);
}
