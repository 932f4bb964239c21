/* Stand-in for the AppLovin SDK, which no registry here serves: called members only. */
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the privacy choices it is given in the app's preferences and reads them back. */
public final class AppLovinPrivacySettings {
    private static final String DO_NOT_SELL = "do_not_sell";
    private static final String HAS_USER_CONSENT = "has_user_consent";

    private AppLovinPrivacySettings() {
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        preferences(context).edit().putBoolean(DO_NOT_SELL, doNotSell).apply();
    }

    public static boolean isDoNotSellSet(Context context) {
        return preferences(context).contains(DO_NOT_SELL);
    }

    public static boolean isDoNotSell(Context context) {
        return preferences(context).getBoolean(DO_NOT_SELL, false);
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        preferences(context).edit().putBoolean(HAS_USER_CONSENT, hasUserConsent).apply();
    }

    public static boolean hasUserConsent(Context context) {
        return preferences(context).getBoolean(HAS_USER_CONSENT, false);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("applovin_privacy_settings", Context.MODE_PRIVATE);
    }
}
