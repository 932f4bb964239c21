/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: called members only. */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

import standin.StandIn;

/**
 * A native ad holding what StandIn gives at load time. It has no icon art. Once destroyed it
 * reports nothing more.
 */
public class NativeAd {
    private final String headline = StandIn.headline;
    private final String body = StandIn.body;
    private final String callToAction = StandIn.callToAction;
    private final String advertiser = StandIn.advertiser;
    private final String store = StandIn.store;
    private final Double starRating = StandIn.starRating;
    private final MediaContent mediaContent;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;

    /**
     * Public constructor, unlike the SDK's abstract NativeAd; assets are copied from StandIn at
     * construction.
     */
    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
        Float aspectRatio = StandIn.aspectRatio;
        mediaContent = aspectRatio == null ? null : () -> aspectRatio;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getStore() {
        return store;
    }

    public Double getStarRating() {
        return starRating;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    /**
     * Always null here, even where a real ad would have an icon.
     */
    public Image getIcon() {
        return null;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public void destroy() {
        adListener = null;
        onPaidEventListener = null;
    }

    /**
     * Reports impression and revenue on every call, with no once-only guard.
     */
    void recordImpression() {
        if (adListener != null) adListener.onAdImpression();
        if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(AdValue.ofStandInRevenue());
    }

    void recordClick() {
        if (adListener != null) adListener.onAdClicked();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
