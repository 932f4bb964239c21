package com.pelririx.adssdk.ads.model

import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.pelririx.adssdk.ads.model.logs.adshown.AdRevenuePaidLog

/**
 * What the app hands to AvAds to hear of its ads' loads, clicks and revenue.
 */
interface AdManagerCallbacks {
    fun onAdClicked(adClickedLog: AdClickedLog?)

    fun onAdRevenuePaid(adInfo: AdRevenuePaidLog?)

    fun onAdFailedToLoad(adFailedLoadLog: AdFailedLoadLog)

    fun onAdLoadStarted(provider: String, format: String)
}
