/*
 * Minimal view contract: implementers expose the Android Activity that hosts them.
 */
package cn.lordavex.spurious.global;

import android.app.Activity;

public interface IBaseView {

    /** 返回当前界面 */
    Activity getActivity();

}
