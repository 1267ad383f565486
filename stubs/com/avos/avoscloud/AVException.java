/*
 * Stand-in for the LeanCloud (com.avos.avoscloud) Android SDK and its server: the error that every
 * failed request hands to its callback, a code and a message.
 */
package com.avos.avoscloud;

public class AVException extends Exception {
    /** The device has no network, so the request never reached the server. */
    public static final int CONNECTION_FAILED = 100;
    /** No object of that class holds the objectId. */
    public static final int OBJECT_NOT_FOUND = 101;
    /** No cloud function has that name. */
    public static final int SCRIPT_ERROR = 141;

    /**
     * The SDK's AVException exposes this code through getCode(); here only toString shows it.
     */
    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return "AVException(" + code + "): " + getMessage();
    }
}
