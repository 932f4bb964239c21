/*
 * Drives the AppLovin MAX interstitial lifecycle for one unit and falls back to GAM. A load
 * failure clears the loading flag, reports the failure to the host, then starts a GAM interstitial
 * load with avAds.context. Hiding a shown ad resets failedApplovinInterLoading and preloads the
 * next interstitial, so each dismissal queues a new load. Display and click events only print or
 * report.
 */
package com.pelririx.adssdk.ads.manager

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.pelririx.adssdk.ads.model.logs.adfailed.providers.ApplovinAdFailedLog

class ApplovinInterAdLoaderListener(private val adUnit: String, private val avAds: AvAds) :
    MaxAdListener {

    override fun onAdLoaded(ad: MaxAd) {
        printFormattedLog(
            "Applovin", "INTERSTITIAL",
            "onAdLoaded with $adUnit - creativeId ${ad.creativeId}"
        )
        // A successful AppLovin load marks the interstitial ready and requests no GAM
        // interstitial.
        avAds.setInterstitialReady(
            isReady = true,
            isLoading = false
        )
    }


    override fun onAdDisplayed(ad: MaxAd) {
        printFormattedLog("Applovin", "INTERSTITIAL", "onAdDisplayed - creativeId ${ad.creativeId}")
    }

    override fun onAdHidden(ad: MaxAd) {
        printFormattedLog("Applovin", "INTERSTITIAL", "onAdHidden - creativeId ${ad.creativeId}")
        // failedApplovinInterLoading is reset before preloadInterstitialAd runs, so the new load
        // starts with the flag false.
        avAds.setInterstitialState(avAds._interstitialState.copy(
            failedApplovinInterLoading = false,
        ))
        avAds.preloadInterstitialAd()
    }

    override fun onAdClicked(ad: MaxAd) {
        printFormattedLog("Applovin", "INTERSTITIAL", "onAdClicked - creativeId ${ad.creativeId}")
        AvAds.callbacks?.onAdClicked(
            AdClickedLog.ApplovinInterClicked(
                adUnit = adUnit
            )
        )
    }


    /**
     * The adUnitId passed by MAX is ignored; the log and the report use the adUnit given at
     * construction.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        printFormattedLog("Applovin", "INTERSTITIAL", "onAdLoadFailed with adUnit: $adUnit")
        avAds.setInterstitialLoadingState(loading = false)

        AvAds.callbacks?.onAdFailedToLoad(
            AdFailedLoadLog(
                provider = "Applovin",
                adUnit = adUnit,
                format = "INTERSTITIAL",
                data = ApplovinAdFailedLog(error)
            )
        )

        // The GAM load starts only after the loading flag is cleared and the AppLovin failure has
        // been reported.
        avAds.loadGamInterstitialAd(avAds.context)
    }


    /**
     * Resets failedApplovinInterLoading as onAdHidden does, but does not preload, so no new
     * interstitial is requested from here.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        avAds.setInterstitialState(avAds._interstitialState.copy(
            failedApplovinInterLoading = false,
        ))
        printFormattedLog("Applovin", "INTERSTITIAL", "onAdDisplayFailed")
    }

}
