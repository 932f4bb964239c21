/*
 * Turns a loaded ad model into an Android View in the requested banner or large size by
 * dispatching on the model's type. MREC models already hold a finished view, which is returned as
 * is. AdMob and GAM native ads go through the same GAM banner and template builders. AppLovin
 * native ads get a new layout that the MaxNativeAdLoader fills with the ad's assets.
 */
package com.pelririx.adssdk.ads.rendering

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.pelririx.adssdk.ads.model.ads.AdMobNativeAdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinMrecAdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinNativeAdModel
import com.pelririx.adssdk.ads.model.ads.Banner
import com.pelririx.adssdk.ads.model.ads.GamMrecAdModel
import com.pelririx.adssdk.ads.model.ads.GamNativeAdModel
import com.pelririx.adssdk.ads.model.ads.Large
import com.pelririx.adssdk.ads.model.ads.NativeAdModel
import com.pelririx.adssdk.ads.model.ads.RenderAdSize
import com.pelririx.android.ads.R
import kotlin.math.roundToInt

const val RENDERING = "Rendering"

/**
 * Keeps three decimals, e.g. 1.77777 becomes 1778 / 1000.0 = 1.778; roundToInt throws on NaN,
 * which falls to the catch and yields 0.0.
 */
fun getRoundedRatio(ratio: Float): Double {
    return try {
        (ratio * 1000.0).roundToInt() / 1000.0
    } catch (e: Exception) {
        0.0
    }
}

fun renderNativeAd(data: NativeAdModel, size: RenderAdSize, loader: MaxNativeAdLoader?, context: Context): View? {

    // The when has no else branch, so a new NativeAdModel subtype needs a branch here before this
    // compiles.
    return when (data) {
        is AdMobNativeAdModel -> {
            renderAdMobNative(data, size, context)
        }

        is ApplovinMrecAdModel -> {
            data.adView
        }

        is GamMrecAdModel -> {
            data.adManagerAdView
        }
        is ApplovinNativeAdModel -> {
            renderApplovinNative(data, size, loader, context)
        }

        is GamNativeAdModel -> {
            renderGamNativeAdModel(data, size, context)
        }
    }
}

private fun renderAdMobNative(
    adModel: AdMobNativeAdModel,
    size: RenderAdSize,
    context: Context
): View? {
    return when (size) {
        is Banner -> {
            createGamBannerNativeAdView(
                adModel.ad, LayoutInflater.from(context)
            )
        }
        is Large -> {
            renderGamCdoTemplate(
                adModel.ad, LayoutInflater.from(context)
            )
        }
    }
}

private fun renderApplovinNative(
    adModel: ApplovinNativeAdModel,
    size: RenderAdSize,
    loader: MaxNativeAdLoader?,
    context: Context
): View? {
    // A view already stored on the model is returned without rendering again, so no loader is
    // needed in that case.
    if (adModel.view != null)
        return adModel.view

    // A new layout cannot be filled without a loader, so the result is null.
    val loader = loader ?: return null

    // A missing ad or ratio falls back to 0, which always passes the ratio < 1.2 check below.
    val ratio: Float = adModel.ad?.nativeAd?.mediaContentAspectRatio ?: 0f

    val nativeAdView = when (size) {
        is Banner -> {
            ApplovinRenderingUtils.createApplovinBannerNativeAdView(ratio, context)
        }

        is Large -> {
            ApplovinRenderingUtils.createApplovinCdoNativeAdView(ratio, context)
        }
    }

    // Fills the chosen layout with the ad's assets; the view is only usable after this call.
    loader.render(nativeAdView, adModel.ad)

    if(size is Banner){
        // Star rating is shown only for a short body text or a not too wide media
        val showStarRating = adModel.ad?.nativeAd?.body?.length ?: 0 < 50 || ratio < 1.2

        nativeAdView.findViewById<View>(R.id.starRatingFl).let {
            it.visibility = if (showStarRating) View.VISIBLE else View.GONE
        }
    }

    return nativeAdView
}

private fun renderGamNativeAdModel(
    adModel: GamNativeAdModel,
    size: RenderAdSize,
    context: Context
): View? {
    return when (size) {
        is Banner -> {
            createGamBannerNativeAdView(
                adModel.ad, LayoutInflater.from(context)
            )
        }
        is Large -> {
            renderGamCdoTemplate(
                adModel.ad, LayoutInflater.from(context)
            )
        }
    }
}
