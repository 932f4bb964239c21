/* Stand-in for the AppLovin MAX SDK, which no registry here serves: called members only. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import standin.StandIn;

/**
 * A banner or MREC view. A load answers later on the main looper; once loaded and on screen, it
 * reports its display and revenue, and a click on it reaches its listener.
 */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean displayReported;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        setOnClickListener(view -> {
            if (ad != null && listener != null) listener.onAdClicked(ad);
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        StandIn.answer(adUnitId, () -> {
            ad = new MaxAd(adUnitId, adFormat, null);
            if (listener != null) listener.onAdLoaded(ad);
            reportDisplayIfShown();
        }, () -> {
            if (listener != null) listener.onAdLoadFailed(adUnitId, MaxError.noFill());
        });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        ad = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportDisplayIfShown();
    }

    private void reportDisplayIfShown() {
        if (ad == null || displayReported || !isAttachedToWindow()) return;
        displayReported = true;
        if (listener != null) listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }
}
