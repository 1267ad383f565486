/*
 * Concrete main-screen presenter that adds nothing to BaseMainPresenter; MainActivity injects this
 * type.
 */
package cn.lordavex.spurious.vp.main;

public class MainPresenter extends BaseMainPresenter {
}
