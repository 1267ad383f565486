/*
 * Checks over HTTP whether the server's latest release differs from the installed one. checkUpdate
 * resets the flag and queues an uncached Volley GET built from FirConfig's id and token. When the
 * reply arrives, Gson parses the JSON into ServiceVersionInfo, and the flag is set if its short
 * version differs from the installed version name. isUpdate and getServiceVersionInfo only read
 * what the callback left behind. Calling them right after checkUpdate therefore returns the reset
 * flag and the previous info, not the new result.
 */
package cn.lordavex.spurious.update;

import android.app.Application;
import android.util.Log;

import cn.lordavex.spurious.support.utils.PackageUtils;
import cn.lordavex.spurious.support.volley.RequestManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

@Singleton
public class UpdateManager {
    private static final String TAG = "UpdateManager";

    private Application mApplication;

    /**
     * Reset by each check and set only in the response callback. Any difference in version name
     * counts, not only a higher one.
     */
    private Boolean isShouldUpdate = false;

    private Boolean isShowUpdateDialog = true;

    @Inject
    RequestManager requestManager;

    /**
     * fir.im 版本号检测接口 (on the address FIR_API_URL; the system property "fir.api.url" names another one)
     */
    static final String FIR_VERSION_CHECK_URL = "%s/apps/latest/%s?api_token=%s";
    static final String FIR_API_URL = "http://api.fir.im";

    private ServiceVersionInfo serviceVersionInfo;

    @Inject
    UpdateManager(Provider<Application> appProvider) {
        mApplication = appProvider.get();
    }

    public void checkUpdate() {
        isShouldUpdate = false;

        // The base address comes from the system property fir.api.url when it is set, else from
        // FIR_API_URL. The format then gives base + /apps/latest/ + app id + ?api_token= + token.
        final String url = String.format(FIR_VERSION_CHECK_URL, System.getProperty("fir.api.url", FIR_API_URL), FirConfig.APP_ID, FirConfig.API_TOKEN);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                serviceVersionInfo = gson.fromJson(response, ServiceVersionInfo.class);
                Log.d(TAG, "serviceVersionInfo = " + serviceVersionInfo);

                if(serviceVersionInfo != null) {
                    String versionName = PackageUtils.getAppVersionName(mApplication);
                    if(!versionName.equals(serviceVersionInfo.getVersionShort())) {
                        isShouldUpdate = true;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, error.toString());
            }
        });
        // Caching is off so each check asks the server instead of reusing an earlier reply.
        request.setShouldCache(false);
        requestManager.getRequestQueue().add(request);
    }

    public boolean isUpdate() {
        return isShouldUpdate;
    }

    public ServiceVersionInfo getServiceVersionInfo () {
        return serviceVersionInfo;
    }
}
