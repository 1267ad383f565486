/*
 * Holds the single Volley RequestQueue for the app. Guice makes one RequestManager, which takes
 * the Application from its provider when it is built. The queue itself is created on the first
 * getRequestQueue call.
 */
package cn.lordavex.spurious.support.volley;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

/**
 * The app's one Volley request queue, made on first use.
 */
@Singleton
public class RequestManager {

    private Application application;
    private RequestQueue requestQueue;

    @Inject
    public RequestManager(Provider<Application> applicationProvider) {
        this.application = applicationProvider.get();
    }

    /**
     * synchronized, so two threads asking at once cannot both see null and build two queues. Every
     * later call returns the same queue.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(application);
        }
        return requestQueue;
    }
}
