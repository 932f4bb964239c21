/*
 * Listens to one AdMob native ad load. A failure clears the "NATIVE" AdMob loading flag,
 * increments its fail counter and calls handleNativeLoadFailed with ADMOB_NATIVE before telling
 * the host. A success only clears admobNativeLoading, and clicks are reported as
 * AdMobNativeClicked. The loaded ad itself is not stored by this listener.
 */
package com.pelririx.adssdk.ads.manager

import com.pelririx.adssdk.ads.model.ads.ADMOB_NATIVE
import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.pelririx.adssdk.ads.model.logs.adfailed.providers.GamAdFailedLog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class AdMobNativeAdListener(private val adUnit: String, private val avAds: AvAds) :
    AdListener() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        printFormattedLog(
            "AdMob", "NATIVE",
            "Ad FAILED to load for adUnit: $adUnit with error: $adError"
        )
        avAds.setAdMobLoadingState(loading = false, adFormatTag = "NATIVE")
        avAds.setIncrementAdMobFailCounter(formatTag = "NATIVE")
        avAds.handleNativeLoadFailed(ADMOB_NATIVE)

        AvAds.callbacks?.onAdFailedToLoad(
            AdFailedLoadLog(
                provider = "AdMob",
                adUnit = adUnit,
                format = "NATIVE",
                data = GamAdFailedLog(adError)
            )
        )
    }

    override fun onAdLoaded() {
        printFormattedLog("AdMob", "NATIVE", "Ad SUCCESSFULLY loaded for adUnit: $adUnit")
        // copy changes only admobNativeLoading, so every other loading flag keeps the value
        // AvAds._adLoadingState holds at this moment.
        avAds.setAdLoadingState(avAds._adLoadingState.copy(
            admobNativeLoading = false,
        ))
        super.onAdLoaded()
    }


    override fun onAdClicked() {
        printFormattedLog("AdMob", "NATIVE", "Ad Clicked for adUnit: $adUnit")

        AvAds.callbacks?.onAdClicked(
            AdClickedLog.AdMobNativeClicked(adUnit = adUnit)
        )
        super.onAdClicked()
    }


}
