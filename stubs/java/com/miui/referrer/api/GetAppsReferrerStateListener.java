package com.miui.referrer.api;

/**
 * Stand-in for the Xiaomi GetApps install-referrer listener (not served), which the AppsFlyer SDK's
 * classes implement; the client itself is absent, so AppsFlyer skips that referrer source.
 */
public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
