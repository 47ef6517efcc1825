package com.miui.referrer.api;

/**
 * Stand-in for the listener of an optional referrer module that AppsFlyer's SDK names and no
 * registry serves.
 */
public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
