package com.pelranor.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.ixlanor.dominogl.R;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer attribution and in-app events. Network failures are logged by the SDK and are not
 * reported to the game.
 */
public class AppsFlyerApi {
    private static Activity m_activity;

    public static void Ini(Activity ac) {
        m_activity = ac;
        AppsFlyerLib.getInstance().init(ac.getString(R.string.appsflyer_dev_key), null, ac.getApplicationContext());
        AppsFlyerLib.getInstance().start(ac);
    }

    // Pairs whose key is empty are left out of the event values.
    public static void trackEvent(String eventName, String key1, String value1, String key2, String value2) {
        Map<String, Object> eventValues = new HashMap<>();
        if (!TextUtils.isEmpty(key1)) eventValues.put(key1, value1);
        if (!TextUtils.isEmpty(key2)) eventValues.put(key2, value2);
        AppsFlyerLib.getInstance().logEvent(m_activity, eventName, eventValues);
    }

    public static String getUID() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(m_activity);
    }

    public static String getSdkVersion() {
        return AppsFlyerLib.getInstance().getSdkVersion();
    }
}
