/*
 * Handles one Google Ad Manager view load for the format named by formatTag. A failed load clears
 * the GAM loading flag for that tag, increments the GAM fail counter and maps the tag to a GAM
 * provider constant for handleNativeLoadFailed, then reports to the host. A successful load hands
 * the AdManagerAdView, unit and tag to setGamBannerViewLoaded.
 */
package com.pelririx.adssdk.ads.manager

import com.pelririx.adssdk.ads.model.ads.GAM_ADAPTIVE
import com.pelririx.adssdk.ads.model.ads.GAM_MREC
import com.pelririx.adssdk.ads.model.ads.GAM_NATIVE
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.pelririx.adssdk.ads.model.logs.adfailed.providers.GamAdFailedLog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView

class GamBannerListener(
    private val formatTag: String,
    private val adUnit: String,
    private val avAds: AvAds,
    private val adView: AdManagerAdView,
) : AdListener() {


    override fun onAdFailedToLoad(error: LoadAdError) {
        printFormattedLog(
            "GAM",
            formatTag,
            "onAdFailedToLoad adUnit: $adUnit -- with: $error"
        )
        // The loading flag is cleared first, so the counter increment and handleNativeLoadFailed
        // both run with it already cleared.
        avAds.setGamLoadingState(loading = false, adFormatTag = formatTag)

        avAds.setIncrementGamFailCounter(formatTag = formatTag)

        // "ADAPTIVE INLINE BANNER" becomes GAM_ADAPTIVE, "MREC" becomes GAM_MREC and "NATIVE"
        // becomes GAM_NATIVE. Any other tag yields null, which handleNativeLoadFailed still
        // receives.
        val failedProvider = when (formatTag) {
            "ADAPTIVE INLINE BANNER" -> GAM_ADAPTIVE
            "MREC" -> GAM_MREC
            "NATIVE" -> GAM_NATIVE
            else -> null
        }
        avAds.handleNativeLoadFailed(failedProvider)
        AvAds.callbacks?.onAdFailedToLoad(
            AdFailedLoadLog(
                provider = "GAM",
                adUnit = adUnit,
                format = formatTag, data = GamAdFailedLog(
                    error
                )
            )
        )
        super.onAdFailedToLoad(error)
    }


    override fun onAdLoaded() {

        avAds.setGamBannerViewLoaded(adView, adUnit, formatTag)
        super.onAdLoaded()
    }


}
