package com.appsflyer.lvl;

import android.content.Context;

/**
 * Stand-in for AppsFlyer's optional licence-check module, which no registry serves. There is no
 * licence service here, so every check is refused.
 */
public final class AppsFlyerLVL {
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception exception);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        // Unlike the real module, fails at once, ignoring context.
        listener.onLvlFailure(new Exception("No licence service: the check is refused"));
    }
}
