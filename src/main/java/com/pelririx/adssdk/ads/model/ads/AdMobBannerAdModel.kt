/*
 * Pairs an AdView and format string, passing adView.adUnitId and timeStamp to BannerAdModel.
 */
package com.pelririx.adssdk.ads.model.ads

import com.google.android.gms.ads.AdView

data class AdMobBannerAdModel(
    val format: String,
    val adView: AdView,
    override val timeStamp: Long
) : BannerAdModel(adView.adUnitId, timeStamp)
