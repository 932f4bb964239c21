/*
 * Implements each callback by appending its argument to a public list, one list per callback, so a
 * test can read back what arrived.
 */
package com.pelririx.adssdk.ads

import com.pelririx.adssdk.ads.model.AdManagerCallbacks
import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.pelririx.adssdk.ads.model.logs.adshown.AdRevenuePaidLog

/** The app's callbacks, as a test sees them: everything AvAds reported, in order. */
class RecordingCallbacks : AdManagerCallbacks {
    val clicks = mutableListOf<AdClickedLog?>()
    val revenues = mutableListOf<AdRevenuePaidLog?>()
    val failures = mutableListOf<AdFailedLoadLog>()
    /**
     * Each entry pairs the provider with the format, in the order onAdLoadStarted receives them.
     */
    val loadsStarted = mutableListOf<Pair<String, String>>()

    override fun onAdClicked(adClickedLog: AdClickedLog?) {
        clicks += adClickedLog
    }

    override fun onAdRevenuePaid(adInfo: AdRevenuePaidLog?) {
        revenues += adInfo
    }

    override fun onAdFailedToLoad(adFailedLoadLog: AdFailedLoadLog) {
        failures += adFailedLoadLog
    }

    override fun onAdLoadStarted(provider: String, format: String) {
        loadsStarted += provider to format
    }
}
