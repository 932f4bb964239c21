/*
 * Handles the result of an AdMob app-open ad request. A loaded AppOpenAd is wrapped with its unit
 * and a timestamp from avAds, then passed to avAds.storeAd. A failure is printed and reported to
 * the host through AvAds.callbacks. No retry is started here.
 */
package com.pelririx.adssdk.ads.manager

import com.pelririx.adssdk.ads.model.ads.AdMobAppOpenAdModel
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.pelririx.adssdk.ads.model.logs.adfailed.providers.GamAdFailedLog
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AdMobAppOpenAdLoadCallback(private val adUnit: String, private val avAds: AvAds) :
    AppOpenAd.AppOpenAdLoadCallback() {

    override fun onAdLoaded(ad: AppOpenAd) {
        printFormattedLog(
            "AdMob",
            "AOA",
            "Ad successfully loaded adUnit: $adUnit"
        )
        // getTimeStamp is read when the load completes, so the stored time marks when the ad
        // arrived rather than when it was requested.
        avAds.storeAd(
            AdMobAppOpenAdModel(
                ad = ad,
                adMobAdUnit = adUnit,
                timeStamp = avAds.getTimeStamp()
            )
        )
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        printFormattedLog(
            "AdMob",
            "AOA",
            "Failed to load adUnit: $adUnit"
        )

        AvAds.callbacks?.onAdFailedToLoad(
            AdFailedLoadLog(
                provider = "AdMob",
                adUnit = adUnit,
                format = "AOA",
                data = GamAdFailedLog(loadAdError)
            )
        )
    }


}
