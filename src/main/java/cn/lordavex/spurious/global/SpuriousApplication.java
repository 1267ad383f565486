/*
 * When Android creates the app, it stores itself in a static field, updates the Umeng analytics
 * online config, initialises the image loader, then configures LeanCloud with debug or release
 * credentials. It also keeps a list of Activity objects, fed by addActivity and removeActivity,
 * that closeAllActivity walks to finish each one.
 */
package cn.lordavex.spurious.global;

import android.app.Activity;
import android.app.Application;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.support.helper.ImageLoaderHelper;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVOSCloud;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class SpuriousApplication extends Application {
    /**
     * 8 * 1000 = 8000, passed to AVOSCloud.setNetworkTimeout in initLeanCloud.
     */
    private static final int NETWORK_TIMEOUT = 8 * 1000;
    private static SpuriousApplication application;

    /**
     * Order of adding is kept; the same Activity can appear twice, and remove drops only its first
     * occurrence.
     */
    private List<Activity> activityList = new LinkedList<>();
    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        MobclickAgent.updateOnlineConfig(this);

        ImageLoaderHelper.initImageLoader(this);
        initLeanCloud();
    }

    public static SpuriousApplication getApplication() {
        // If onCreate has not run yet, a new instance is created and stored here, and onCreate
        // later replaces it with the instance Android created.
        if (application == null) {
            application = new SpuriousApplication();
        }
        return application;
    }

    /**
     * 添加Activity到容器中
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Takes a destroyed Activity out of the container, so that it can be freed.
     */
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 遍历所有Activity并finish
     */
    public void closeAllActivity() {
        // Destroyed activities have left the list through removeActivity.
        for (Activity activity : activityList) {
            if (null != activity) {
                activity.finish();
            }
        }
    }

    /**
     * Init LeanCloud: 根据Debug模式与Release模式初始化不同的Application ID、Client key
     */
    private void initLeanCloud() {
        String applicationID;
        String clientKey;
        // debug_mode picks the credential pair; production mode below follows its own
        // leancloud_product_mode flag.
        if (getResources().getBoolean(R.bool.debug_mode)) {
            applicationID = getResources().getString(R.string.leancloud_debug_app_id);
            clientKey = getResources().getString(R.string.leancloud_debug_app_key);
        } else {
            applicationID = getResources().getString(R.string.leancloud_release_app_id);
            clientKey = getResources().getString(R.string.leancloud_release_app_key);
        }
        AVOSCloud.initialize(this, applicationID, clientKey);
        AVOSCloud.setNetworkTimeout(NETWORK_TIMEOUT);
        AVCloud.setProductionMode(getResources().getBoolean(R.bool.leancloud_product_mode));
    }
}
