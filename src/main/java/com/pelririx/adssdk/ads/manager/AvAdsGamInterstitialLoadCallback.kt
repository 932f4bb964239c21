/*
 * Handles the result of a GAM interstitial load for one ad unit and records it on the shared AvAds
 * instance. On failure it clears the stored ad, reports an AdFailedLoadLog through the companion
 * callbacks and then clears the loading flag. On success it attaches a revenue listener, stores
 * the ad and marks the interstitial ready and no longer loading.
 */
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

internal class AvAdsGamInterstitialLoadCallback(
    private val adUnit: String,
    private val avAds: AvAds
) : AdManagerInterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        printFormattedLog(
            topic = AD_PROVIDER_GAM,
            format = AD_FORMAT_INTERSTITIAL,
            msg = "onAdFailedToLoad with adUnit: $adUnit"
        )
        // Cleared so that the stored field cannot keep an earlier ad once this load has failed.
        avAds.gamInterstitialAd = null
        callbacks?.onAdFailedToLoad(
            AdFailedLoadLog(
                provider = AD_PROVIDER_GAM,
                adUnit = adUnit,
                format = AD_FORMAT_INTERSTITIAL,
                data = GamAdFailedLog(adError)
            )
        )
        // Runs after the failure callback, so the load still counts as in progress while listeners
        // receive the failure.
        avAds.setInterstitialLoadingState(false)
    }

    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
        printFormattedLog(
            topic = AD_PROVIDER_GAM,
            format = AD_FORMAT_INTERSTITIAL,
            msg = "onAdLoaded with adUnit: $adUnit"
        )
        // Each paid event for this ad produces one GamAdLog with the same adUnit and format, and a
        // null last argument.
        interstitialAd.setOnPaidEventListener { adValue ->
            printFormattedLog(
                topic = AD_PROVIDER_GAM,
                format = AD_FORMAT_INTERSTITIAL,
                msg = "Impression - onAdRevenue with adUnit: $adUnit"
            )
            callbacks?.onAdRevenuePaid(
                GamAdLog(
                    adUnit = adUnit,
                    provider = AD_PROVIDER_GAM,
                    format = AD_FORMAT_INTERSTITIAL,
                    adValue = adValue,
                    null
                )
            )
        }
        // The ad is stored before the ready flag is set, so code reacting to readiness finds it in
        // place.
        avAds.gamInterstitialAd = interstitialAd
        // The GAM interstitial is now ready and the load is over.
        avAds.setInterstitialReady(
            isReady = true,
            isLoading = false
        )
    }
}
