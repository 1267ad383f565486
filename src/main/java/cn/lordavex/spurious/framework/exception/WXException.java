/*
 * Wraps an AVException from the cloud backend in a checked exception, keeping it as the cause.
 */
package cn.lordavex.spurious.framework.exception;

import com.avos.avoscloud.AVException;

/**
 * The app's own exception, wrapping an error of the cloud backend.
 */
public class WXException extends Exception {

    public WXException(AVException e) {
        super(e);
    }
}
