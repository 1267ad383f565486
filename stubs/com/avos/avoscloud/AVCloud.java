/*
 * Stand-in for the LeanCloud (com.avos.avoscloud) Android SDK and its server: calls of the cloud
 * functions, which CloudServer runs on its store (createLZAccount, getCarouselList,
 * getGroupsWithSeries).
 */
package com.avos.avoscloud;

import java.util.Map;

public class AVCloud {

    /** The stand-in has one environment, so staging and production are the same. */
    public static void setProductionMode(boolean productionMode) {
    }

    @SuppressWarnings("unchecked")
    public static <T> void callFunctionInBackground(final String name, final Map<String, ?> params, final FunctionCallback<T> callback) {
        CloudServer.request(() -> (T) CloudServer.callFunction(name, params), callback::done);
    }
}
