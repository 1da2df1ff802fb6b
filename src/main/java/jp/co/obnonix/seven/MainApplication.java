/*
 * Sets up AppsFlyer attribution when the process starts. A listener logs each conversion or
 * deep-link attribute as a key/value line, or logs the error message on failure. The SDK is then
 * initialized with the key constant and told to start tracking.
 */
package jp.co.obnonix.seven;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import jp.co.obnonix.ktgl.android.util.Log;

public class MainApplication extends Application {

    //appsflyer
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("check:start application");

        // All four callbacks only write to Log, and nothing is stored or acted on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            //コンバージョンの登録結果（登録成功）
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) Log.d("attribute: " + attrName + " = " + conversionData.get(attrName));
            }
            //コンバージョンの登録結果（登録エラー）
            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("error getting conversion data: " + errorMessage);
            }
            //ディープリンキングの完了通知（リンキング成功）
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) Log.d("attribute: " + attrName + " = " + conversionData.get(attrName));
            }
            //ディープリンキングの完了通知（リンキングエラー）
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("error onAttributionFailure : "  + errorMessage);
            }
        };
        // init registers the key and the listener before startTracking is called with this
        // Application.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
    }
}
