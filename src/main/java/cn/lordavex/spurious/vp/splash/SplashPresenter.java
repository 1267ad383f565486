/*
 * Drives the splash screen. With a network it checks for updates, signs in anonymously if needed,
 * registers the user in the cloud and then stores the remote default user list; without one it
 * shows a toast. In both cases it runs the local default-user import and, when that ends, opens
 * the main view after a wait that keeps the splash up at least DELAYTIME ms. The cloud calls are
 * not awaited, so navigation depends only on the local import.
 */
package cn.lordavex.spurious.vp.splash;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.lordavex.spurious.global.ProcessCallBack;
import cn.lordavex.spurious.global.QueryCallback;
import cn.lordavex.spurious.model.db_model.User;
import cn.lordavex.spurious.model.user.UserManager;
import cn.lordavex.spurious.support.helper.MoveToHelper;
import cn.lordavex.spurious.support.utils.NetworkUtils;
import cn.lordavex.spurious.support.utils.PreferencesUtils;
import cn.lordavex.spurious.support.utils.ToastUtils;

import com.google.inject.Inject;

import java.util.List;

public class SplashPresenter extends BaseSplashPresenter {
    long initStartTime;
    long initEndTime;

    @Inject UserManager userManager;


    @Override
    public void init(SplashActivity view) {
        super.init(view);

        boolean isNetworkOk = NetworkUtils.isNetworkAvailable(getActivity());
        if (isNetworkOk) {
            updateManager.checkUpdate();

            //匿名登陆
            if (!userManager.isLogin()) {
                userManager.anonymousLogin();
            }

            //在远程创建当前用户
            userManager.createAccountInCloud(new ProcessCallBack() {
                @Override
                public void done(final String userId) {

                    //当前用户创建成功后 获取默认的用户列表
                    if (!TextUtils.isEmpty(userId)) {

                        userManager.fetchDefaultUserList(
                                new QueryCallback<List<User>>() {
                                    @Override
                                    public void done(List<User> result, Exception e) {

                                        // The remote list is skipped once this preference is true;
                                        // it defaults to false.
                                        boolean isAdd = PreferencesUtils.getBoolean(getActivity(), "PRE_KEY_ADD_DEFAULT_USERS_FOR_NETWORK", false);

                                        if (!isAdd) {
                                            userManager.saveRemoteUserToDB(result);
                                        }
                                    }
                                },
                                userId
                        );

                    }

                }

            });

        } else {
            ToastUtils.showToast(getActivity(), "网络未连接，请检查网络");
        }

        // Start time is taken just before the import so moveToNextViewDelay can measure how long
        // it ran.
        initStartTime = System.currentTimeMillis();
        addDefaultUsers(new OnTaskExecuteListener() {
            @Override
            public void onFinish() {
                moveToNextViewDelay();
            }
        });
    }


    void moveToNextViewDelay() {
        initEndTime = System.currentTimeMillis();
        long initTime = initEndTime - initStartTime;

        // Pads the import time up to DELAYTIME: an import of 600 ms waits 1400 ms more, one of
        // 2500 ms waits 0.
        long delay = 0;
        if (initTime < DELAYTIME) {
            delay = DELAYTIME-initTime;
        }
        // The Handler binds to the calling thread's Looper; this runs from onPostExecute, so the
        // main view opens on the UI thread and the splash activity finishes after it.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MoveToHelper.moveToMainView(getActivity());
                getActivity().finish();
            }
        }.sendEmptyMessageDelayed(0, delay);

    }
}
