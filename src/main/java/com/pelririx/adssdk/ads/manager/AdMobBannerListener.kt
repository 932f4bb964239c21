/*
 * Reacts to one AdView load for the format named by formatTag. On failure it updates AvAds in a
 * fixed order: it clears that format's AdMob loading flag, bumps the AdMob fail counter and passes
 * a provider constant to handleNativeLoadFailed, then reports to the host. On success it hands the
 * view back through setAdMobBannerViewLoaded.
 */
package com.pelririx.adssdk.ads.manager

import com.pelririx.adssdk.ads.model.ads.ADMOB_ADAPTIVE
import com.pelririx.adssdk.ads.model.ads.ADMOB_MREC
import com.pelririx.adssdk.ads.model.ads.ADMOB_NATIVE
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.pelririx.adssdk.ads.model.logs.adfailed.providers.AdMobFailedLog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class AdMobBannerListener(
    private val formatTag: String,
    private val adUnit: String,
    private val avAds: AvAds,
    private val adView: AdView,
) : AdListener() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        printFormattedLog(
            "AdMob", formatTag,
            "onAdFailedToLoad adUnit: $adUnit -- with: $error"
        )
        avAds.setAdMobLoadingState(loading = false, adFormatTag = formatTag)
        avAds.setIncrementAdMobFailCounter(formatTag = formatTag)
        // Only "ADAPTIVE INLINE BANNER", "MREC" and "NATIVE" map to a provider constant. Any other
        // tag, for example "ADAPTIVE ANCHOR BANNER", yields null, and handleNativeLoadFailed still
        // receives it.
        val failedProvider = when (formatTag) {
            "ADAPTIVE INLINE BANNER" -> ADMOB_ADAPTIVE
            "MREC" -> ADMOB_MREC
            "NATIVE" -> ADMOB_NATIVE
            else -> null
        }
        avAds.handleNativeLoadFailed(failedProvider)
        AvAds.callbacks?.onAdFailedToLoad(
            AdFailedLoadLog(
                provider = "AdMob",
                adUnit = adUnit,
                format = formatTag, data = AdMobFailedLog(
                    error
                )
            )
        )
        super.onAdFailedToLoad(error)
    }


    override fun onAdLoaded() {
        // Success is not printed here; the view, unit and tag all go to setAdMobBannerViewLoaded.
        avAds.setAdMobBannerViewLoaded(adView, adUnit, formatTag)
        super.onAdLoaded()
    }


}
