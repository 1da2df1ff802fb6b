/*
 * Stand-in for AppsFlyer (ad attribution, not rebuilt). There is no attribution server: each call
 * is printed on System.out as "AppsFlyer: ...", and the conversion listener hears that the
 * conversion data failed.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

/**
 * One shared instance keeps the listener set by init, which hears the failure at once inside
 * startTracking, where the SDK would call it later, after network attribution.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        listener = conversionListener;
        System.out.println("AppsFlyer: init " + devKey);
        return this;
    }

    public void startTracking(Application application) {
        System.out.println("AppsFlyer: startTracking " + application.getPackageName());
        if (listener != null) {
            listener.onConversionDataFail("no attribution server");
        }
    }

    public void setCustomerUserId(String id) {
        AppsFlyerProperties.getInstance().set(AppsFlyerProperties.APP_USER_ID, id);
        System.out.println("AppsFlyer: setCustomerUserId " + id);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        System.out.println("AppsFlyer: trackEvent " + eventName + " " + new TreeMap<String, Object>(eventValues));
    }

    public void updateServerUninstallToken(Context context, String token) {
        System.out.println("AppsFlyer: updateServerUninstallToken " + token);
    }
}
