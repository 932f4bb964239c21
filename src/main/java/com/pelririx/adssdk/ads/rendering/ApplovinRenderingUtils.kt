/*
 * Builds AppLovin MaxNativeAdView instances for native banner and CDO placements, choosing a
 * layout template from the media aspect ratio. Each public builder passes the ratio through
 * getRoundedRatio and maps the result to a layout resource with a range table. It then logs the
 * chosen template name and binds view ids to that layout through a MaxNativeAdViewBinder. The CDO
 * builder also tints title and body text black when a context is given, and writes the rounded
 * ratio into the media container's ConstraintLayout dimension ratio.
 */
package com.pelririx.adssdk.ads.rendering

import android.content.Context
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.pelririx.adssdk.ads.manager.printFormattedLog
import com.pelririx.android.ads.R

class ApplovinRenderingUtils{
    companion object{
        /**
         * The banner builder writes no dimension ratio, so the chosen template alone shapes the
         * media area.
         */
        fun createApplovinBannerNativeAdView(ratio: Float, context: Context?): MaxNativeAdView {
            val roundedRatio = getRoundedRatio(ratio)
            val resourceView = getDynamicApplovinNativeBannerViewFromRatio(roundedRatio)

            val layoutName = when(resourceView){
                R.layout.ad_banner_apl_template_1 -> "Applovin Banner 1"
                R.layout.ad_banner_apl_template_1_91 -> "Applovin Banner 1.91"
                else -> "Unknown: $resourceView"
            }
            printFormattedLog("Rendering", "NATIVE", "Applovin roundedRatio: $roundedRatio - layout: $layoutName")

            // These ids belong to the banner templates and differ from the ones the CDO binder
            // uses, so the two binders cannot be swapped.
            val applovinBinder = MaxNativeAdViewBinder.Builder(resourceView)
                .setTitleTextViewId(R.id.native_ad_title)
                .setBodyTextViewId(R.id.native_ad_text)
                .setMediaContentViewGroupId(R.id.mediaView)
                .setIconImageViewId(R.id.icon_image_view)
                .setStarRatingContentViewGroupId(R.id.starRatingFl)
                .setCallToActionButtonId(R.id.mediationAds_tv_callToAction)
                .setOptionsContentViewGroupId(R.id.ad_options_view)
                .build()

            return MaxNativeAdView(applovinBinder, context)
        }

        fun createApplovinCdoNativeAdView(ratio: Float, context: Context?): MaxNativeAdView {
            val roundedRatio = getRoundedRatio(ratio)
            // The raw ratio is passed here and rounded again inside the lookup.
            val resourceView = getDynamicApplovinCdoAdViewFromRatio(ratio)

            val layoutName = when(resourceView){
                R.layout.ad_cdo_apl_template_0_5 -> "Applovin Cdo 0.5"
                R.layout.ad_cdo_apl_template_1 -> "Applovin Cdo 1"
                R.layout.ad_cdo_apl_template_1_91 -> "Applovin Cdo 1.91"
                R.layout.ad_cdo_apl_template_1_3 -> "Applovin Cdo 1.3"
                else -> "Unknown: $resourceView"
            }
            printFormattedLog("Rendering", "NATIVE", "Applovin roundedRatio: $roundedRatio - layout: $layoutName")

            val binder = MaxNativeAdViewBinder.Builder(resourceView)
                .setOptionsContentViewGroupId(R.id.ad_options_view)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_textView)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setCallToActionButtonId(R.id.cta_button)
                .build()

            val adView = MaxNativeAdView(binder, context)
            val adMediaViewContainer = adView.findViewById<LinearLayout>(R.id.media_view_container)

            // With a null context the color lookup is skipped and the template's own text colors
            // stay.
            context?.getColor(android.R.color.black)?.let {
                adView.titleTextView.setTextColor(it)
                adView.bodyTextView.setTextColor(it)
            }

            // The safe cast yields null when the container's params are not ConstraintLayout
            // params, and then no ratio is written; for a rounded ratio of 1.3 the string "1.3"
            // makes the container 1.3 times as wide as it is tall.
            val layoutParams = adMediaViewContainer.layoutParams as? ConstraintLayout.LayoutParams
            layoutParams?.dimensionRatio = roundedRatio.toString()
            adMediaViewContainer.setLayoutParams(layoutParams)
            return adView
        }

        /**
         * Prepares the layout to display on Applovin Native Ad. Templates for this layout:
         * [R.layout.ad_banner_apl_template_1] and [R.layout.ad_banner_apl_template_1_91]
         * @param roundedRatio of the [MediaContent.mediaContent]
         */
        private fun getDynamicApplovinNativeBannerViewFromRatio(roundedRatio: Double): Int {
            // Ratios from 0.001 up to 1.2 all select template_1, while 1.3 selects the 1.91
            // template, and so does anything outside the listed ranges, such as 0 or 1.5.
            return when(roundedRatio){
                in 1.201 .. 1.4 -> R.layout.ad_banner_apl_template_1_91
                in 0.7 .. 1.2 -> R.layout.ad_banner_apl_template_1
                in 0.001 .. 0.699 -> R.layout.ad_banner_apl_template_1
                else -> R.layout.ad_banner_apl_template_1_91
            }
        }

        /**
         * @param ratio of the [MediaContent.mediaContent]
         */
        private fun getDynamicApplovinCdoAdViewFromRatio(ratio: Float): Int {
            val roundedRatio = getRoundedRatio(ratio)
            // Each range has its own template: 1.3 gives template_1_3, 1.0 gives template_1, 0.5
            // gives template_0_5, and 0 or 1.78 fall to template_1_91.
            return when(roundedRatio){
                in 1.201 .. 1.4 -> R.layout.ad_cdo_apl_template_1_3
                in 0.7 .. 1.2 -> R.layout.ad_cdo_apl_template_1
                in 0.001 .. 0.699 -> R.layout.ad_cdo_apl_template_0_5
                else -> R.layout.ad_cdo_apl_template_1_91
            }
        }
    }
}
