package com.pelririx.adssdk.ads.model.ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.pelririx.adssdk.ads.model.config.AdInfo

/**
 * view is the ad view the loader was given, or null when the ad is rendered from a template.
 */
data class ApplovinNativeAdModel(
    val ad: MaxAd?,
    val view: MaxNativeAdView?,
    val adInfo: AdInfo,
    override val timeStamp: Long,
) : NativeAdModel(adInfo.adUnit, timeStamp)
