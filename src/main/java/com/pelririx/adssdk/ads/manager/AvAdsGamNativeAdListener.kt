/*
 * Follows the GAM native load lifecycle for one ad unit and updates the shared AvAds state. A
 * failure clears the GAM native loading flag and increments the failure counter. Once the count
 * reaches config.failThreshold, GAM native preloading is switched off. The failure is then passed
 * on to handleNativeLoadFailed and reported to the callbacks. A success only clears the loading
 * flag, and a click is forwarded as GamNativeClicked.
 */
package com.pelririx.adssdk.ads.manager

import com.pelririx.adssdk.ads.manager.AvAds.Companion.callbacks
import com.pelririx.adssdk.ads.manager.Constants.Companion.AD_FORMAT_NATIVE
import com.pelririx.adssdk.ads.manager.Constants.Companion.AD_PROVIDER_GAM
import com.pelririx.adssdk.ads.model.ads.GAM_NATIVE
import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.pelririx.adssdk.ads.model.logs.adfailed.providers.GamAdFailedLog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

internal class AvAdsGamNativeAdListener(
    private val adUnit: String,
    private val avAds: AvAds
) : AdListener() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        printFormattedLog(
            topic = AD_PROVIDER_GAM,
            format = AD_FORMAT_NATIVE,
            msg = "Ad FAILED to load for adUnit: $adUnit with error: $loadAdError"
        )
        with(avAds) {
            // copy changes only gamNativeLoading and keeps every other loading flag in the current
            // state.
            setAdLoadingState(_adLoadingState.copy(gamNativeLoading = false))
            // The counter is never reset in this listener. With a threshold of 3, the third
            // failure brings it to 3 and stops preloading, and every later failure keeps it
            // stopped.
            adLoadFailCounter.gamNativeFailedLoadCounter++
            if (adLoadFailCounter.gamNativeFailedLoadCounter >= config.failThreshold) { setGamNativePreloading(false) }
            // Runs before the external failure callback is invoked.
            handleNativeLoadFailed(GAM_NATIVE)
        }
        callbacks?.onAdFailedToLoad(
            AdFailedLoadLog(
                provider = AD_PROVIDER_GAM,
                adUnit = adUnit,
                format = AD_FORMAT_NATIVE,
                data = GamAdFailedLog(loadAdError)
            )
        )
    }

    override fun onAdLoaded() {
        printFormattedLog(
            topic = AD_PROVIDER_GAM,
            format = AD_FORMAT_NATIVE,
            msg = "Ad SUCCESSFULLY loaded for adUnit: $adUnit"
        )
        // A success leaves gamNativeFailedLoadCounter unchanged.
        with(avAds) {
            setAdLoadingState(_adLoadingState.copy(
                gamNativeLoading = false
            ))
        }
        super.onAdLoaded()
    }

    override fun onAdClicked() {
        printFormattedLog(
            topic = AD_PROVIDER_GAM,
            format = AD_FORMAT_NATIVE,
            msg = "Ad Clicked for adUnit: $adUnit"
        )
        callbacks?.onAdClicked(AdClickedLog.GamNativeClicked(adUnit))
        super.onAdClicked()
    }
}
