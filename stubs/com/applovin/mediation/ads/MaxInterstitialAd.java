/* Stand-in for the AppLovin MAX SDK, which no registry here serves: called members only. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import standin.StandIn;

/**
 * Loads one interstitial at a time. Showing it reports displayed, its revenue (and a click where
 * StandIn asks for one), then hidden, and uses it up.
 */
public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        StandIn.answer(adUnitId, () -> {
            ad = new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL, null);
            if (listener != null) listener.onAdLoaded(ad);
        }, () -> {
            if (listener != null) listener.onAdLoadFailed(adUnitId, MaxError.noFill());
        });
    }

    public void showAd(Activity activity) {
        MaxAd shown = ad;
        if (shown == null || listener == null) return;
        ad = null;
        listener.onAdDisplayed(shown);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
        if (StandIn.clickWhenShown) listener.onAdClicked(shown);
        listener.onAdHidden(shown);
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        ad = null;
    }
}
