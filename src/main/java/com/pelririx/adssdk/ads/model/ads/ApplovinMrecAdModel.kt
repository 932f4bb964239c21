/*
 * Holds an AppLovin MREC ad view and its loaded MaxAd as a NativeAdModel, and reads the unit ID
 * from the view when it is built.
 */
package com.pelririx.adssdk.ads.model.ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView

data class ApplovinMrecAdModel(
    val adView: MaxAdView,
    val ad: MaxAd,
    override val timeStamp: Long,
) : NativeAdModel(adView.adUnitId, timeStamp)
