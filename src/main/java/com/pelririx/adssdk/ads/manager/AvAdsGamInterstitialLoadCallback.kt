package com.pelririx.adssdk.ads.manager

import com.pelririx.adssdk.ads.manager.AvAds.Companion.callbacks
import com.pelririx.adssdk.ads.manager.Constants.Companion.AD_FORMAT_INTERSTITIAL
import com.pelririx.adssdk.ads.manager.Constants.Companion.AD_PROVIDER_GAM
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.pelririx.adssdk.ads.model.logs.adfailed.providers.GamAdFailedLog
import com.pelririx.adssdk.ads.model.logs.adshown.GamAdLog
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

/**
 * Load callback for one GAM interstitial request. It reports the result both to avAds and to the
 * app-level callbacks, which may be null.
 */
internal class AvAdsGamInterstitialLoadCallback(
    private val adUnit: String,
    private val avAds: AvAds
) : AdManagerInterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        printFormattedLog(
            adProvider = AD_PROVIDER_GAM,
            adType = AD_FORMAT_INTERSTITIAL,
            message = "onAdFailedToLoad with adUnit: $adUnit"
        )
        // The stored interstitial is cleared before anyone is notified, so no earlier ad stays in
        // avAds after a failed load.
        avAds.apply { gamInterstitialAd = null }
        callbacks?.onAdFailedToLoad(
            AdFailedLoadLog(
                adProvider = AD_PROVIDER_GAM,
                adUnit = adUnit,
                adType = AD_FORMAT_INTERSTITIAL,
                adFailedItemLog = GamAdFailedLog(adError)
            )
        )
        // The loading flag is reset only after the failure has been reported.
        avAds.setInterstitialLoadingState(false)
    }

    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
        printFormattedLog(
            adProvider = AD_PROVIDER_GAM,
            adType = AD_FORMAT_INTERSTITIAL,
            message = "onAdLoaded with adUnit: $adUnit"
        )
        // The paid listener is attached before the ad is stored in avAds and marked ready, so it
        // is already in place whenever the ad can be picked up.
        interstitialAd.setOnPaidEventListener { adValue ->
            printFormattedLog(
                adProvider = AD_PROVIDER_GAM,
                adType = AD_FORMAT_INTERSTITIAL,
                message = "Impression - onAdRevenue with adUnit: $adUnit"
            )
            // With no callbacks registered, revenue is only logged.
            callbacks?.onAdRevenuePaid(
                GamAdLog(
                    adUnit = adUnit,
                    adProvider = AD_PROVIDER_GAM,
                    adType = AD_FORMAT_INTERSTITIAL,
                    adValue = adValue,
                    null
                )
            )
        }
        avAds.gamInterstitialAd = interstitialAd
        // isAppOpen = false marks this ready state as an interstitial, not an app-open ad.
        avAds.setInterstitialReady(
            ready = true,
            isAppOpen = false
        )
    }
}
