/*
 * Renders Google Mobile Ads NativeAd objects into inflated NativeAdView layouts for banner and CDO
 * placements. Both entry points read the media aspect ratio, treat a missing one as 0, and choose
 * a layout by range. They then fill text and media views from the ad, register each view with the
 * NativeAdView and call setNativeAd last. The banner path shows a store-and-rating block in place
 * of the body when both values are present. The CDO path also fixes the media view's dimension
 * ratio and shows an icon only when the ad has one.
 */
package com.pelririx.adssdk.ads.rendering

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.pelririx.adssdk.ads.manager.printFormattedLog
import com.pelririx.android.ads.R
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

fun createGamBannerNativeAdView(ad: NativeAd, layoutInflater: LayoutInflater): View {
    val aspectRatio: Float? = ad.mediaContent?.aspectRatio
    printFormattedLog(
        "Rendering", "NATIVE",
        "GAM aspectratio: $aspectRatio -- headline: ${ad.headline} -- body: ${ad.body} -- body size: ${ad.body?.length} -- cta: ${ad.callToAction} -- advertiser ${ad.advertiser} -- store ${ad.store} -- star Rating${ad.starRating}"
    )
    // The raw ratio is compared without rounding: 1.0 selects the 1:1 banner, while 1.5, 0.5 or a
    // missing ratio (0) selects the 1.91 banner.
    return when ((ad.mediaContent?.aspectRatio ?: 0f).toDouble()) {
        in 0.7..1.2 -> createGamNativeBanner1(ad, layoutInflater)
        else -> createGamNativeBanner191(ad, layoutInflater)
    }
}

private fun createGamNativeBanner191(ad: NativeAd, layoutInflater: LayoutInflater): View {
    // Inflating with a null parent leaves the root without the layout params from its XML, so the
    // caller's container decides its size; the cast expects the layout root to be a NativeAdView.
    return (layoutInflater.inflate(R.layout.gam_template_1_91, null) as NativeAdView)
        .apply { setGenericGamNative(ad, this)  }
}

private fun createGamNativeBanner1(ad: NativeAd, layoutInflater: LayoutInflater): View {
    return (layoutInflater.inflate(R.layout.gam_template_1, null) as NativeAdView).apply {
        //Set Advertiser View, before setGenericGamNative hands the ad to the view
        val advertiserNameTv = findViewById<TextView>(R.id.advertiserNameTv)
        advertiserNameTv.text = ad.advertiser
        setAdvertiserView(advertiserNameTv)

        setGenericGamNative(ad, this)
    }
}

private fun setGenericGamNative(ad: NativeAd, view: NativeAdView) {
    //Set Headline View
    val adTitle = view.findViewById<TextView>(R.id.adTitle)
    view.setHeadlineView(adTitle)
    adTitle.text = ad.headline

    //Set CTA View
    val cta = view.findViewById<AppCompatButton>(R.id.cta)
    cta.text = ad.callToAction
    view.callToActionView = cta

    //Set Media View
    val mediaView = view.findViewById<MediaView>(R.id.mediaView)
    view.setMediaView(mediaView)
    // The scale type is applied to the view just registered, so the media image fills its area and
    // is cropped rather than letterboxed.
    view.mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)

    //Set StarRatingView
    val starRatingCl = view.findViewById<ConstraintLayout>(R.id.starRatingCl)
    val bodyTv = view.findViewById<TextView>(R.id.bodyTv)

    // Both a non-blank store and a positive rating are needed: a store name with a rating of 4.5
    // shows the rating block, while a null store, or a null or zero rating, shows the body text
    // instead.
    if (!ad.store.isNullOrBlank() && (ad.starRating ?: 0.0) > 0.0) {
        starRatingCl.isVisible = true
        bodyTv.isVisible = false

        val starRatingTv = view.findViewById<TextView>(R.id.starRatingTv)
        starRatingTv.text = ad.store
        view.setStoreView(starRatingTv)

        val ratingBar = view.findViewById<RatingBar>(R.id.ratingBar)
        // A null rating would have failed the check above as 0.0, so this branch runs only with a
        // rating that was non-null at the check.
        ratingBar.rating = ad.starRating!!.toFloat()
        view.setStarRatingView(ratingBar)
    } else {
        starRatingCl.isVisible = false
        bodyTv.isVisible = true

        // Only the shown element, body or rating block, is registered with the ad view.
        view.setBodyView(bodyTv)
        bodyTv.text = ad.body
    }

    view.setNativeAd(ad)
}

fun renderGamCdoTemplate(ad: NativeAd, layoutInflater: LayoutInflater): View {
    // Unlike the banner path, this ratio goes through getRoundedRatio before the lookup.
    val roundedRatio = getRoundedRatio(ad.mediaContent?.aspectRatio ?: 0f)

    // This is the same table as the AppLovin CDO lookup: 1.3 gives template_1_3, 1.0 gives
    // template_1, 0.5 gives template_0_5, and 0 or 1.78 give template_1_91.
    val layoutResId = when (roundedRatio) {
        in 1.201..1.4 -> R.layout.ad_cdo_gam_template_1_3
        in 0.7..1.2 -> R.layout.ad_cdo_gam_template_1
        in 0.001..0.699 -> R.layout.ad_cdo_gam_template_0_5
        else -> R.layout.ad_cdo_gam_template_1_91
    }

    val layoutName = when (layoutResId) {
        R.layout.ad_cdo_gam_template_1 -> "Gam CDO template 1"
        R.layout.ad_cdo_gam_template_1_3 -> "Gam CDO template 1.3"
        R.layout.ad_cdo_gam_template_0_5 -> "Gam CDO template 0.5"
        R.layout.ad_cdo_gam_template_1_91 -> "Gam CDO template 1.91"
        else -> "Unknown layout : $layoutResId"
    }

    printFormattedLog("Rendering", "NATIVE", "GAM Layout: $layoutName -- roundedRatio: $roundedRatio")

    val contentView = layoutInflater.inflate(layoutResId, null)

    // The NativeAdView is a child found by id rather than the inflated root, yet the root is what
    // gets returned.
    val nativeAdView = contentView.findViewById<NativeAdView>(R.id.native_ad_view_container)
    val iconImageView = contentView.findViewById<ImageView>(R.id.icon_image_view)
    val titleTextView = contentView.findViewById<TextView>(R.id.title_text_view)
    val bodyTextView = contentView.findViewById<TextView>(R.id.body_text_view)
    val ctaButton = contentView.findViewById<Button>(R.id.cta_button)
    val mediaView = contentView.findViewById<MediaView>(R.id.media_view_container)

    // The hard cast requires the media view's params to be ConstraintLayout params; the rounded
    // ratio string, such as "1.3", then fixes its width-to-height shape.
    val mediaViewLayoutParams = mediaView.layoutParams as ConstraintLayout.LayoutParams
    mediaViewLayoutParams.dimensionRatio = roundedRatio.toString()
    mediaView.layoutParams = mediaViewLayoutParams

    // Hide icon view if the ad has no icon
    iconImageView?.isVisible = ad.icon != null
    // The drawable is set only when an icon exists, so an ad without an icon leaves the hidden
    // view as inflated.
    ad.icon?.let { iconImage ->
        iconImageView.setImageDrawable(iconImage.drawable)
    }

    nativeAdView.iconView = iconImageView
    nativeAdView.headlineView = titleTextView
    nativeAdView.callToActionView = ctaButton
    nativeAdView.mediaView = mediaView
    nativeAdView.bodyView = bodyTextView
    titleTextView.text = ad.headline
    ctaButton.text = ad.callToAction
    bodyTextView.text = ad.body
    // Binding comes after every view and text is set, the same order setGenericGamNative uses.
    nativeAdView.setNativeAd(ad)

    return contentView
}
