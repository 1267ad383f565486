/*
 * Main-screen presenter: it asks the injected update manager whether a newer version exists and,
 * if one does, shows an upgrade dialog on the bound activity.
 */
package cn.lordavex.spurious.vp.main;

import android.content.DialogInterface;

import cn.lordavex.spurious.global.BasePresenter;
import cn.lordavex.spurious.support.helper.DialogHelper;
import cn.lordavex.spurious.support.utils.ActivityUtils;
import cn.lordavex.spurious.update.UpdateManager;

import com.google.inject.Inject;

@SuppressWarnings("unused")
public class BaseMainPresenter extends BasePresenter<MainActivity> {

	@Inject
	UpdateManager updateManager;

	public void checkUpdate() {
		if (updateManager.isUpdate()) {
			DialogHelper.showCertainDialog(getActivity(), "有新的版本，是否升级？", "升级", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming opens the browser at the install URL from
					// getServiceVersionInfo(); the second button passes only a label, with no
					// listener.
					ActivityUtils.moveToBrowserWithUrl(getActivity(), updateManager.getServiceVersionInfo().getInstallUrl());
				}
			}, "暂不升级");
		}
	}

}
