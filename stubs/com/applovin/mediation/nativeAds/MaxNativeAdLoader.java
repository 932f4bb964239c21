/* Stand-in for the AppLovin MAX SDK, which no registry here serves: called members only. */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNativeAd;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import standin.StandIn;

/**
 * Loads native ads for one ad unit, answering later on the main looper with no view, so the app
 * renders each ad into a view of its own. A rendered ad reports its revenue; a destroyed one
 * renders no more.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Set<MaxAd> destroyed = Collections.newSetFromMap(new IdentityHashMap<>());
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** The stand-in never retries a load by itself, whatever the parameters say. */
    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        StandIn.answer(adUnitId,
                () -> {
                    if (listener != null) listener.onNativeAdLoaded(null, new MaxAd(adUnitId, MaxAdFormat.NATIVE, new MaxNativeAd()));
                }, () -> {
                    if (listener != null) listener.onNativeAdLoadFailed(adUnitId, MaxError.noFill());
                });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        if (ad == null || ad.getNativeAd() == null || destroyed.contains(ad)) return false;
        MaxNativeAd nativeAd = ad.getNativeAd();
        setText(view.titleTextView, nativeAd.getTitle());
        setText(view.bodyTextView, nativeAd.getBody());
        setText(view.advertiserTextView, nativeAd.getAdvertiser());
        setText(view.callToActionButton, nativeAd.getCallToAction());
        if (view.callToActionButton != null) {
            view.callToActionButton.setOnClickListener(clicked -> {
                if (listener != null) listener.onNativeAdClicked(ad);
            });
        }
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        return true;
    }

    public void destroy(MaxAd ad) {
        destroyed.add(ad);
    }

    /** Releases the loader: a load still under way answers no more. */
    public void destroy() {
        listener = null;
        revenueListener = null;
    }

    private static void setText(TextView view, String text) {
        if (view != null) view.setText(text);
    }
}
