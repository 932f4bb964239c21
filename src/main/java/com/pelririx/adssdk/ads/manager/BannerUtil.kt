/*
 * Builds Google banner views and the listeners that report their events. The two create functions
 * resolve an ad size from the format tag, create the view, set the unit and size, start a load
 * with an AdManagerAdRequest and return the view. They return null without creating a view when no
 * size fits the format. The listener factories choose a log type from the provider tag and pass it
 * to the companion callbacks, passing null for an unknown provider.
 */
package com.pelririx.adssdk.ads.manager

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import com.pelririx.adssdk.ads.manager.AvAds.Companion.callbacks
import com.pelririx.adssdk.ads.manager.Constants.Companion.AD_FORMAT_BANNER_ADAPTIVE_INLINE
import com.pelririx.adssdk.ads.manager.Constants.Companion.AD_FORMAT_MREC
import com.pelririx.adssdk.ads.manager.Constants.Companion.AD_PROVIDER_ADMOB
import com.pelririx.adssdk.ads.manager.Constants.Companion.AD_PROVIDER_GAM
import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adshown.AdMobAdLog
import com.pelririx.adssdk.ads.model.logs.adshown.AdRevenuePaidLog
import com.pelririx.adssdk.ads.model.logs.adshown.GamAdLog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * No listeners are set on the returned view here; getAdLoadedAdListener and getOnPaidEventListener
 * build them separately.
 */
internal fun createAdMobAdView(formatTag: String, adUnit: String, height: Int?, context: Context): AdView? {
    val adSizeToUse = getGoogleBannerAdSize(formatTag, height, context)
        ?: run {
            printFormattedLog(AD_PROVIDER_ADMOB, formatTag, "Ad not loading. Could not resolve Gam banner size. ")
            return null
        }
    // The unit id and size are set inside apply, so both are in place before loadAd runs in also.
    AdView(context).apply {
        adUnitId = adUnit
        setAdSize(adSizeToUse)
    }.also { adView ->
        printFormattedLog(AD_PROVIDER_ADMOB, formatTag, "Starting loading ad with adUnit: $adUnit")
        adView.loadAd(AdManagerAdRequest.Builder().build())
        return adView
    }
}

/**
 * Same steps as createAdMobAdView but builds an AdManagerAdView; both views load with an
 * AdManagerAdRequest.
 */
internal fun createGamAdView(formatTag: String, adUnit: String, height: Int?, context: Context): AdManagerAdView? {
    val adSizeToUse = getGoogleBannerAdSize(formatTag, height, context)
        ?: run {
            printFormattedLog(AD_PROVIDER_GAM, formatTag, "Ad not loading. Could not resolve Gam banner size. ")
            return null
        }
    AdManagerAdView(context).apply {
        adUnitId = adUnit
        setAdSize(adSizeToUse)
    }.also { adView ->
        printFormattedLog(AD_PROVIDER_GAM, formatTag, "Starting loading ad with adUnit: $adUnit")
        adView.loadAd(AdManagerAdRequest.Builder().build())
        return adView
    }
}

/**
 * Example: a container not yet laid out reports width 0, so the display's 1080 px is used, and at
 * density 2.75 that gives 392 dp for the anchored adaptive size.
 */
internal fun getAdMobBannerAdSize(adViewContainer: ViewGroup): AdSize {
    // Determine the screen width (less decorations) to use for the ad width.
    // If the ad hasn't been laid out, default to the full screen width.
    val context = adViewContainer.context
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = windowManager.defaultDisplay
    val outMetrics = DisplayMetrics()
    display.getMetrics(outMetrics)

    val density = outMetrics.density

    var adWidthPixels = adViewContainer.width.toFloat()
    if (adWidthPixels == 0f) {
        adWidthPixels = outMetrics.widthPixels.toFloat()
    }

    // The size APIs take dp, and toInt truncates the fraction.
    val adWidth = (adWidthPixels / density).toInt()

    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
}

/**
 * Only the MREC and adaptive inline format tags yield a size; any other tag returns null. For
 * inline banners, height is the maximum height in dp, and a null height uses the current
 * orientation's inline size instead.
 */
private fun getGoogleBannerAdSize(formatTag: String, height: Int?, context: Context): AdSize? {
    return when (formatTag) {
        AD_FORMAT_MREC -> AdSize.MEDIUM_RECTANGLE
        AD_FORMAT_BANNER_ADAPTIVE_INLINE -> {
            Log.d("thsk", "Adaptive ad size - $height ")
            val width = adWidth(context = context)
            if (height == null) AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(
                context,
                width
            )
            else AdSize.getInlineAdaptiveBannerAdSize(
                width, height
            )
        }
        else -> null
    }
}

/**
 * Only onAdClicked is overridden, so other ad events keep AdListener's default behaviour. For a
 * provider other than GAM or AdMob, the click is still reported, with a null descriptor.
 */
internal fun getAdLoadedAdListener(adUnit: String, providerTag: String, formatTag: String): AdListener {
    return object : AdListener() {
        override fun onAdClicked() {
            printFormattedLog(
                providerTag,
                formatTag,
                "Ad Clicked for adUnit: $adUnit"
            )
            val descriptor: AdClickedLog? = when (providerTag) {
                AD_PROVIDER_GAM -> AdClickedLog.GamBannerClicked(
                    adUnit, formatTag
                )
                AD_PROVIDER_ADMOB -> AdClickedLog.AdMobBannerClicked(
                    adUnit, formatTag
                )
                else -> null
            }
            callbacks?.onAdClicked(descriptor)
            super.onAdClicked()
        }
    }
}

internal fun getOnPaidEventListener(
    adUnit: String,
    adProviderTag: String,
    adFormatTag: String
): OnPaidEventListener {
    // valueMicros is in millionths of the currency unit, so 1500 micros means 0.0015.
    return OnPaidEventListener { adValue ->
        printFormattedLog(
            adProviderTag,
            adFormatTag,
            "onAdImpression with adUnit: $adUnit -- country: ${adValue.currencyCode} -- revenue: ${adValue.valueMicros} -- precision: ${adValue.precisionType}"
        )
        val adRevenuePaidLog: AdRevenuePaidLog? = when (adProviderTag) {
            AD_PROVIDER_GAM -> GamAdLog(
                adUnit = adUnit,
                provider = adProviderTag,
                format = adFormatTag,
                adValue = adValue,
                null
            )
            AD_PROVIDER_ADMOB -> AdMobAdLog(
                adUnit = adUnit,
                provider = adProviderTag,
                format = adFormatTag,
                adValue = adValue,
                null
            )
            else -> null
        }
        callbacks?.onAdRevenuePaid(adRevenuePaidLog)
    }
}

/**
 * Returns the window width in dp, truncated. Example: 1080 px at density 2.625 gives 411.
 */
private fun adWidth(context: Context): Int {
    val displayMetrics = context.resources.displayMetrics
    // On API 30 and above, the current window bounds are used; if the WindowManager is null, the
    // display metrics width is used instead.
    val screenWidthPixels = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowManager = context.getSystemService(WindowManager::class.java)
        windowManager?.currentWindowMetrics?.bounds?.width() ?: displayMetrics.widthPixels
    } else {
        displayMetrics.widthPixels
    }

    return (screenWidthPixels / displayMetrics.density).toInt()
}
