/*
 * Holds an AppLovin interstitial together with the MaxAd from its load and the load time, and
 * reads the unit ID from the interstitial when it is built.
 */
package com.pelririx.adssdk.ads.model.ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd

data class ApplovinInterstitialAdModel(
    val ad: MaxInterstitialAd,
    val maxAd: MaxAd,
    override val timeStamp: Long,
) : InterstitialAdModel(ad.adUnitId, timeStamp)
