/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: called members only. */
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import standin.StandIn;

/** An interstitial shows once: showing it reports its revenue and uses it up. */
public final class AdManagerInterstitialAd {
    private final String adUnitId;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    private AdManagerInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        StandIn.answer(adUnitId,
                () -> callback.onAdLoaded(new AdManagerInterstitialAd(adUnitId)),
                () -> callback.onAdFailedToLoad(LoadAdError.noFill()));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public void show(Activity activity) {
        if (shown) return;
        shown = true;
        if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(AdValue.ofStandInRevenue());
    }
}
