/*
 * Handles AppLovin MAX native ad loads for one unit and keeps the AvAds ad list in step. A load
 * clears applovinNativeLoading and firstApplovinLoad, then stores the ad with its view, unit and
 * timestamp. A failure does the same flag work and counts itself. Once the count reaches
 * config.failThreshold, it turns off auto-preloading, then calls handleNativeLoadFailed and
 * reports. An expiry drops the matching adList entry, destroys the ad and calls updateAdList.
 */
package com.pelririx.adssdk.ads.manager

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.pelririx.adssdk.ads.model.ads.APPLOVIN_NATIVE
import com.pelririx.adssdk.ads.model.ads.ApplovinNativeAdModel
import com.pelririx.adssdk.ads.model.config.AdInfo
import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.pelririx.adssdk.ads.model.logs.adfailed.providers.ApplovinAdFailedLog

class ApplovinNativeAdListener(private val adUnit: String, private val avAds: AvAds) :
    MaxNativeAdListener() {

    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
        printFormattedLog(
            "Applovin", "NATIVE",
            "SUCCESSFULLY loaded adUnit: $adUnit -- network ${ad.networkName} -- revenue: ${ad.revenue} -- precision ${ad.revenuePrecision} -- format ${ad.format}"
        )
        avAds.setAdLoadingState(avAds._adLoadingState.copy(
            applovinNativeLoading = false,
        ))
        // firstApplovinLoad is cleared on both success and failure, so it stays true only until
        // the first result arrives.
        avAds.firstApplovinLoad = false
        // nativeAdView is nullable as MAX delivers it and is stored as given.
        avAds.storeAd(
            ApplovinNativeAdModel(
                ad = ad,
                view = nativeAdView,
                adInfo = AdInfo(adUnit),
                timeStamp = avAds.getTimeStamp()
            )
        )
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        printFormattedLog("Applovin", "NATIVE", "Ad FAILED to load for $adUnit -- error $error")
        avAds.setAdLoadingState(avAds._adLoadingState.copy(
            applovinNativeLoading = false,
        ))
        avAds.firstApplovinLoad = false
        // This class never resets the counter. With failThreshold 3, the third failure and every
        // later one call setApplovinPreloading(false).
        avAds.adLoadFailCounter.applovinNativeFailedLoadCounter++

        if (avAds.adLoadFailCounter.applovinNativeFailedLoadCounter >= avAds.config.failThreshold)
            avAds.setApplovinPreloading(autoPreload = false)
        avAds.handleNativeLoadFailed(APPLOVIN_NATIVE)

        AvAds.callbacks?.onAdFailedToLoad(
            AdFailedLoadLog(
                provider = "Applovin",
                adUnit = adUnit,
                format = "NATIVE",
                data = ApplovinAdFailedLog(error)
            )
        )
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        printFormattedLog(
            "Applovin",
            "NATIVE",
            "ad clicked adUnit: ${ad.adUnitId} -- creativeId: ${ad.creativeId}"
        )

        // The report uses the adUnit from construction, while the printed line uses ad.adUnitId.
        AvAds.callbacks?.onAdClicked(
            AdClickedLog.ApplovinNativeClicked(adUnit = adUnit, ad = ad)
        )
    }

    override fun onNativeAdExpired(ad: MaxAd) {
        printFormattedLog(
            "Applovin",
            "NATIVE",
            "ad Expired adUnit: ${ad.adUnitId} -- creativeId: ${ad.creativeId}"
        )
        // Entries are matched by their MaxAd, and at most one is removed. When none matches, the
        // list is left unchanged, but the ad is still destroyed and updateAdList still runs.
        val removedAd = avAds.adList.firstOrNull { it is ApplovinNativeAdModel && it.ad == ad }
        removedAd?.let { avAds.adList.remove(it) }
        avAds.nativeAdLoader?.destroy(ad)
        avAds.updateAdList()
    }
}
