/*
 * Holds an AppLovin MAX ad view as a banner and takes the unit ID from the view when it is built.
 */
package com.pelririx.adssdk.ads.model.ads

import com.applovin.mediation.ads.MaxAdView

data class ApplovinBannerAdModel(
    val adView: MaxAdView,
    override val timeStamp: Long,
) : BannerAdModel(adView.adUnitId, timeStamp)
