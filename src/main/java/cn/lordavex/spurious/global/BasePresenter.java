/*
 * Holds the view a presenter drives and the Bundle given at init. getActivity reaches the hosting
 * Activity whether the view is an Activity or a support Fragment.
 */
package cn.lordavex.spurious.global;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the presenters: holds the view (an Activity or a support Fragment) and the Bundle the
 * view handed over at init.
 */
public class BasePresenter<V> {

    protected V mView;

    private Bundle arguments;

    /**
     * Same as init(view, null), so a presenter that overrides only the two-argument form is still
     * initialised.
     */
    public void init(V view) {
        init(view, null);
    }

    public void init(V view, Bundle arguments) {
        this.mView = view;
        this.arguments = arguments;
    }

    /**
     * Replaces only the view; the arguments from init stay.
     */
    public void setView(V view) {
        this.mView = view;
    }

    /**
     * Null when mView is neither kind, including before init; for a Fragment, whatever its
     * getActivity returns.
     */
    public Activity getActivity() {
        if (mView instanceof Activity) {
            return (Activity) mView;
        }
        if (mView instanceof Fragment) {
            return ((Fragment) mView).getActivity();
        }
        return null;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
