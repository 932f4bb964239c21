/*
 * Holds an AdManagerAdView with a timestamp, handing its adUnitId and timeStamp to BannerAdModel.
 */
package com.pelririx.adssdk.ads.model.ads

import com.google.android.gms.ads.admanager.AdManagerAdView

data class GamAdaptiveAdModel(
    val adManagerAdView: AdManagerAdView,
    override val timeStamp: Long
) : BannerAdModel(adManagerAdView.adUnitId, timeStamp)
