/*
 * Single-method callback whose done receives one URL string.
 */
package cn.lordavex.spurious.global;

public interface ProcessCallBack {

    public void done(String url);
}
