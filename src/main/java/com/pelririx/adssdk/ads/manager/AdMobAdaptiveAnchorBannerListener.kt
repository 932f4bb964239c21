/*
 * Forwards the banner lifecycle of one adaptive anchor banner unit to the SDK log and to the
 * shared AvAds.callbacks hook, tagging every event with provider "AdMob" and format "ADAPTIVE
 * ANCHOR BANNER". It changes no loading state or fail counter on AvAds. Clicks, load failures and
 * impressions each send a callback log, while a successful load is only printed.
 */
package com.pelririx.adssdk.ads.manager

import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.pelririx.adssdk.ads.model.logs.adfailed.providers.AdMobFailedLog
import com.pelririx.adssdk.ads.model.logs.adshown.AdMobAdLog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/**
 * adUnit is captured at construction, so every callback reports the same unit string.
 */
class AdMobAdaptiveAnchorBannerListener(private val adUnit: String) : AdListener() {
    override fun onAdClicked() {
        printFormattedLog("AdMob", "ADAPTIVE ANCHOR BANNER", "Ad Clicked for adUnit: $adUnit")
        // callbacks is nullable, so when no host callback is set the click is only printed.
        AvAds.callbacks?.onAdClicked(
            AdClickedLog.AdMobBannerClicked(
                adUnit = adUnit,
                format = "ADAPTIVE ANCHOR BANNER"
            )
        )
        super.onAdClicked()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        printFormattedLog(
            "AdMob",
            "ADAPTIVE ANCHOR BANNER",
            "onAdFailedToLoad adunit: $adUnit with: $error"
        )


        AvAds.callbacks?.onAdFailedToLoad(
            AdFailedLoadLog(
                provider = "AdMob",
                adUnit = adUnit,
                format = "ADAPTIVE ANCHOR BANNER",
                AdMobFailedLog(error)
            )
        )
        super.onAdFailedToLoad(error)
    }

    override fun onAdImpression() {
        printFormattedLog(
            "AdMob",
            "ADAPTIVE ANCHOR BANNER",
            "onAdImpression with adUnit: $adUnit"
        )
        // The impression is reported through onAdRevenuePaid, with null for the two trailing
        // AdMobAdLog arguments, since onAdImpression carries no parameters to fill them.
        AvAds.callbacks?.onAdRevenuePaid(
            adInfo = AdMobAdLog(
                adUnit = adUnit,
                provider = "AdMob",
                format = "ADAPTIVE ANCHOR BANNER",
                null,
                null
            )
        )
        super.onAdImpression()
    }


    override fun onAdLoaded() {
        printFormattedLog(
            "AdMob",
            "ADAPTIVE ANCHOR BANNER",
            "onAdLoaded with adUnit: $adUnit"
        )

        super.onAdLoaded()
    }
}
