package com.pelririx.adssdk.ads

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.google.android.gms.ads.nativead.NativeAd
import com.pelririx.adssdk.ads.model.ads.ADMOB_MREC
import com.pelririx.adssdk.ads.model.ads.ADMOB_NATIVE
import com.pelririx.adssdk.ads.model.ads.APPLOVIN_MREC
import com.pelririx.adssdk.ads.model.ads.APPLOVIN_NATIVE
import com.pelririx.adssdk.ads.model.ads.AdMobNativeAdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinMrecAdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinNativeAdModel
import com.pelririx.adssdk.ads.model.ads.Banner
import com.pelririx.adssdk.ads.model.ads.GAM_MREC
import com.pelririx.adssdk.ads.model.ads.GAM_NATIVE
import com.pelririx.adssdk.ads.model.ads.GamMrecAdModel
import com.pelririx.adssdk.ads.model.ads.GamNativeAdModel
import com.pelririx.adssdk.ads.model.ads.Large
import com.pelririx.adssdk.ads.model.ads.NativeAdModel
import com.pelririx.adssdk.ads.model.config.AdInfo
import com.pelririx.android.ads.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import standin.StandIn

class RenderingTest : AvAdsTestBase() {
    @Test
    fun everyNativeModelRendersAtBothSizes() {
        for (provider in listOf(ADMOB_NATIVE, GAM_NATIVE, APPLOVIN_NATIVE, APPLOVIN_MREC, GAM_MREC)) {
            // Each provider gets a fresh AvAds. If getNativeAd returns anything but a
            // NativeAdModel, the cast throws and the test fails.
            val avAds = start(config(provider))
            val model = avAds.getNativeAd() as NativeAdModel
            for (size in listOf(Banner, Large)) {
                val view = avAds.renderAd(model, size)!!
                // MREC models hand back the view they already hold, so identity is asserted;
                // native models fill a layout, so the text Headline must appear somewhere in its
                // tree.
                when (model) {
                    is ApplovinMrecAdModel -> assertSame(model.adView, view)
                    is GamMrecAdModel -> assertSame(model.adManagerAdView, view)
                    else -> assertTrue("$provider $size", "Headline" in view.texts())
                }
            }
        }
    }

    @Test
    fun templatesFollowTheMediaAspectRatio() {
        val avAds = start(config(null, preloadingEnabled = false))
        // Each triple is the ad's ratio, the template name expected in the logs, and the
        // dimensionRatio expected on the media container. With 1.7777, the template snaps to 1.91,
        // yet the media keeps its own ratio, rounded to 1.778; a ratio of 1 logs as 1 but is set
        // as 1.0.
        val layouts = listOf(
            Triple(0.5f, "0.5", "0.5"),
            Triple(1f, "1", "1.0"),
            Triple(1.3f, "1.3", "1.3"),
            Triple(1.91f, "1.91", "1.91"),
            Triple(1.7777f, "1.91", "1.778"),
        )
        for ((ratio, layout, mediaRatio) in layouts) {
            // Set before the models below are built; changing it afterwards would not reach an ad
            // that has already copied it.
            StandIn.aspectRatio = ratio
            // Cleared so the log checks see only this ratio's renders.
            ShadowLog.clear()
            val gam = GamNativeAdModel(NativeAd(null), "gam-native", 0)
            val applovin = ApplovinNativeAdModel(
                MaxAd("applovin-native", MaxAdFormat.NATIVE, MaxNativeAd()), null, AdInfo("applovin-native"), 0,
            )
            val gamLarge = avAds.renderAd(gam, Large)!!
            val applovinLarge = avAds.renderAd(applovin, Large)!!
            val gamBanner = avAds.renderAd(gam, Banner)!!
            val applovinBanner = avAds.renderAd(applovin, Banner)!!

            val logs = ShadowLog.getLogsForTag("AVAds").map { it.msg }
            assertTrue(logs.any { it.contains("GAM Layout: Gam CDO template $layout --") })
            assertTrue(logs.any { it.endsWith("layout: Applovin Cdo $layout") })
            // Applovin banners expect only two templates: a ratio up to 1.2 takes 1, and anything
            // wider takes 1.91, so 1.3 already gets 1.91.
            assertTrue(logs.any { it.endsWith("layout: Applovin Banner ${if (ratio <= 1.2f) "1" else "1.91"}") })
            // Only the GAM banner built for ratio 1 may contain an advertiser name view; for every
            // other ratio it must have none.
            assertEquals(layout == "1", gamBanner.findViewById<View>(R.id.advertiserNameTv) != null)
            for (view in listOf(gamLarge, applovinLarge)) {
                val params = view.findViewById<View>(R.id.media_view_container).layoutParams as ConstraintLayout.LayoutParams
                assertEquals(mediaRatio, params.dimensionRatio)
            }
            assertNotNull(applovinBanner.findViewById<View>(R.id.starRatingFl))
        }
    }

    @Test
    fun storeAndRatingTakeTheBodysPlaceOnlyWhenBothAreThere() {
        val avAds = start(config(ADMOB_NATIVE, ADMOB_MREC, preloadingEnabled = false))
        StandIn.store = "Play Store"
        StandIn.starRating = 4.5
        val rated = avAds.renderAd(AdMobNativeAdModel(NativeAd(null), "admob-native", 0), Banner)!!
        assertEquals(View.VISIBLE, rated.findViewById<View>(R.id.starRatingCl).visibility)
        assertEquals(View.GONE, rated.findViewById<View>(R.id.bodyTv).visibility)
        assertEquals("Play Store", rated.findViewById<TextView>(R.id.starRatingTv).text.toString())
        assertEquals(4.5f, rated.findViewById<RatingBar>(R.id.ratingBar).rating)

        // A rating of 0 counts as no rating: the row hides and the body returns, even though the
        // store name is still set.
        StandIn.starRating = 0.0
        val unrated = avAds.renderAd(AdMobNativeAdModel(NativeAd(null), "admob-native", 0), Banner)!!
        assertEquals(View.GONE, unrated.findViewById<View>(R.id.starRatingCl).visibility)
        assertEquals("Body", unrated.findViewById<TextView>(R.id.bodyTv).text.toString())
    }

    @Test
    fun applovinBannersHideTheStarRatingForALongBodyBesideWideMedia() {
        val avAds = start(config(null, preloadingEnabled = false))
        fun starRating(body: String, ratio: Float): Int {
            StandIn.body = body
            StandIn.aspectRatio = ratio
            val ad = MaxAd("applovin-native", MaxAdFormat.NATIVE, MaxNativeAd())
            val view = avAds.renderAd(ApplovinNativeAdModel(ad, null, AdInfo("applovin-native"), 0), Banner)!!
            return view.findViewById<View>(R.id.starRatingFl).visibility
        }
        // Fifty characters counts as long. The star rating hides only when a long body meets 1.91
        // media, and stays visible for square media or a short body.
        val longBody = "x".repeat(50)
        assertEquals(View.GONE, starRating(longBody, 1.91f))
        assertEquals(View.VISIBLE, starRating(longBody, 1f))
        assertEquals(View.VISIBLE, starRating("Short", 1.91f))
    }

    @Test
    fun customTemplatesRenderThroughTheLoader() {
        val avAds = start(config(APPLOVIN_NATIVE))
        val model = avAds.getNativeAd() as ApplovinNativeAdModel
        val binder = MaxNativeAdViewBinder.Builder(R.layout.ad_cdo_apl_template_1)
            .setTitleTextViewId(R.id.title_text_view)
            .build()
        val appView = MaxNativeAdView(binder, context)

        avAds.renderCustomTemplate(appView, model.ad!!)
        assertEquals("Headline", appView.titleTextView.text.toString())
    }
}
