package com.pelririx.adssdk.ads.model.ads

import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * Typed as NativeAdModel; the ad unit is read from the Ad Manager view at construction.
 */
data class GamMrecAdModel(
    val adManagerAdView: AdManagerAdView,
    override val timeStamp: Long,
) : NativeAdModel(adManagerAdView.adUnitId, timeStamp)
