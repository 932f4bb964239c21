/*
 * Wraps an AdMob adaptive AdView and passes its ad unit ID and timestamp to BannerAdModel.
 */
package com.pelririx.adssdk.ads.model.ads

import com.google.android.gms.ads.AdView

data class AdMobAdaptiveAdModel(
    val format: String,
    val adView: AdView,
    override val timeStamp: Long,
) : BannerAdModel(adView.adUnitId, timeStamp)
