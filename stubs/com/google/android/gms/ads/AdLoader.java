/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: called members only. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import standin.StandIn;

/** Loads one native ad: its listener hears of the load before the ad is handed on. */
public final class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        onNativeAdLoadedListener = builder.onNativeAdLoadedListener;
        adListener = builder.adListener;
    }

    /**
     * The request is ignored; StandIn alone decides the outcome, whereas Google Mobile Ads sends
     * the request to its servers.
     */
    public void loadAd(AdRequest request) {
        StandIn.answer(adUnitId, () -> {
            adListener.onAdLoaded();
            onNativeAdLoadedListener.onNativeAdLoaded(new NativeAd(adListener));
        }, () -> adListener.onAdFailedToLoad(LoadAdError.noFill()));
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener;
        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            onNativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are dropped, unlike Google Mobile Ads, which applies them.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
