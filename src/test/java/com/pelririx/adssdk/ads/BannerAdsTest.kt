/*
 * Exercises AvAds banners. It covers single loads of AdMob and GAM adaptive and MREC banners, the
 * order in which getNextBannerAd hands them out, and the splash banner. It also checks per-format
 * failure thresholds, click and revenue reports that carry each format name, and the anchor banner
 * that is placed straight into a container. Views are attached to a set-up Robolectric activity
 * before they are clicked.
 */
package com.pelririx.adssdk.ads

import android.app.Activity
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import com.pelririx.adssdk.ads.model.ads.AdMobAdaptiveAdModel
import com.pelririx.adssdk.ads.model.ads.AdMobMrecAdModel
import com.pelririx.adssdk.ads.model.ads.GamAdaptiveAdModel
import com.pelririx.adssdk.ads.model.ads.GamMrecAdModel
import com.pelririx.adssdk.ads.model.ads.NoAdAvailable
import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adshown.AdMobAdLog
import com.pelririx.adssdk.ads.model.logs.adshown.GamAdLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import standin.StandIn

class BannerAdsTest : AvAdsTestBase() {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun bannersLoadOneAtATimeAndAreHandedOutAdMobBeforeGam() {
        val avAds = start(config(null))
        // Two GAM adaptive loads in a row still leave only one stored, as the count below checks.
        avAds.singleLoadGamAdaptiveInlineBannerAd(null)
        avAds.singleLoadGamAdaptiveInlineBannerAd(null)
        avAds.singleLoadAdMobAdaptiveInlineBannerAd(90)
        avAds.singleLoadAdMobMrecBannerAd()
        avAds.singleLoadGamMrecBannerAd()
        idle()
        val stored = avAds.getAdList().value!!
        assertEquals(1, stored.count { it is GamAdaptiveAdModel })
        assertEquals(listOf(1, 1, 1), listOf(AdMobAdaptiveAdModel::class, AdMobMrecAdModel::class, GamMrecAdModel::class)
            .map { type -> stored.count { type.isInstance(it) } })

        // Only adaptive banners come out of getNextBannerAd: AdMob first, then GAM, then
        // NoAdAvailable, even though both MRECs are still stored.
        assertTrue(avAds.getNextBannerAd() is AdMobAdaptiveAdModel)
        assertTrue(avAds.getNextBannerAd() is GamAdaptiveAdModel)
        assertTrue(avAds.getNextBannerAd() is NoAdAvailable)
    }

    @Test
    fun theSplashBannerIsAnAdMobAdaptiveBanner() {
        val avAds = start(config(null))
        avAds.singleLoadGamAdaptiveInlineBannerAd(null)
        idle()
        // A GAM adaptive banner does not count as the splash banner; only an AdMob adaptive one
        // does.
        assertTrue(avAds.getSplashBanner() is NoAdAvailable)

        avAds.singleLoadAdMobAdaptiveInlineBannerAd(null)
        idle()
        assertTrue(avAds.getSplashBanner() is AdMobAdaptiveAdModel)
    }

    @Test
    fun bannerFailuresCountTowardsTheirFormatsThreshold() {
        // Every GAM MREC load fails from here on.
        StandIn.failingAdUnits += "gam-mrec"
        val avAds = start(config(null))
        // Two failed loads switch off only GAM MREC preloading; AdMob MREC preloading stays on.
        repeat(2) {
            avAds.singleLoadGamMrecBannerAd()
            idle()
        }
        assertFalse(avAds.preloadingAdsState.value!!.isGamMrecPreloading)
        assertTrue(avAds.preloadingAdsState.value!!.isAdMobMrecPreloading)
        // Every recorded failure carries provider GAM and format MREC.
        assertEquals(listOf("GAM", "MREC"), callbacks.failures.map { it.provider to it.format }.distinct().single().toList())
    }

    @Test
    fun shownBannersReportClicksAndRevenueWithTheirFormat() {
        val avAds = start(config(null))
        avAds.singleLoadAdMobMrecBannerAd()
        avAds.singleLoadGamAdaptiveInlineBannerAd(null)
        idle()
        val admob = avAds.getAdList().value!!.filterIsInstance<AdMobMrecAdModel>().single().adView
        val gam = avAds.getAdList().value!!.filterIsInstance<GamAdaptiveAdModel>().single().adManagerAdView
        // Both views go into one content view of the set-up activity before they are clicked.
        activity.setContentView(FrameLayout(activity).apply { addView(admob); addView(gam) })
        // Each click yields one AdClickedLog with its unit and format name, and the revenues
        // arrive in the same order, AdMob first.
        admob.performClick()
        gam.performClick()

        assertEquals(
            listOf(AdClickedLog.AdMobBannerClicked("admob-mrec", "MREC"), AdClickedLog.GamBannerClicked("gam-adaptive", "ADAPTIVE INLINE BANNER")),
            callbacks.clicks,
        )
        assertEquals("MREC", (callbacks.revenues[0] as AdMobAdLog).format)
        assertEquals("ADAPTIVE INLINE BANNER", (callbacks.revenues[1] as GamAdLog).format)
    }

    @Test
    fun theAnchorBannerGoesIntoItsContainerAndReportsItsImpression() {
        val avAds = start(config(null))
        val container = FrameLayout(activity)
        activity.setContentView(container)

        // The banner view is added to the container at once, before the looper runs; its click and
        // revenue are checked after idling.
        avAds.loadAdMobAdaptiveAnchorBannerAd(container)
        assertEquals("admob-anchor", (container.getChildAt(0) as AdView).adUnitId)
        idle()
        container.getChildAt(0).performClick()
        assertEquals(AdClickedLog.AdMobBannerClicked("admob-anchor", "ADAPTIVE ANCHOR BANNER"), callbacks.clicks.single())
        assertEquals("ADAPTIVE ANCHOR BANNER", (callbacks.revenues.single() as AdMobAdLog).format)
    }
}
