/*
 * Covers stored native ads over time. GAM native and MREC ads past their age are destroyed on
 * lookup, and the next ad is handed out instead. It also checks the order of exit-app ads and what
 * happens when one ad or the whole manager is destroyed. Finally, it checks how loads, failures,
 * clicks and revenue from template-rendered ads reach the callbacks.
 */
package com.pelririx.adssdk.ads

import android.widget.Button
import com.pelririx.adssdk.ads.model.ads.APPLOVIN_NATIVE
import com.pelririx.adssdk.ads.model.ads.ApplovinNativeAdModel
import com.pelririx.adssdk.ads.model.ads.Banner
import com.pelririx.adssdk.ads.model.ads.GAM_MREC
import com.pelririx.adssdk.ads.model.ads.GAM_NATIVE
import com.pelririx.adssdk.ads.model.ads.GamMrecAdModel
import com.pelririx.adssdk.ads.model.ads.GamNativeAdModel
import com.pelririx.adssdk.ads.model.ads.Large
import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adfailed.providers.ApplovinAdFailedLog
import com.pelririx.adssdk.ads.model.logs.adfailed.providers.GamAdFailedLog
import com.pelririx.adssdk.ads.model.logs.adshown.ApplovinAdLog
import com.pelririx.adssdk.ads.model.logs.adshown.GamAdLog
import com.pelririx.android.ads.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import standin.StandIn

class NativeAdLifecycleTest : AvAdsTestBase() {
    // Instrumented, AvAds reads the looper's clock from System.currentTimeMillis.
    @Config(instrumentedPackages = ["com.pelririx.adssdk"])
    @Test
    fun expiredGamAdsAreDestroyedOnLookupAndTheNextOneIsTaken() {
        // GAM native as primary and GAM MREC as back-fill, so one of each is stored after start.
        val avAds = start(config(GAM_NATIVE, GAM_MREC))
        val oldNative = avAds.getAdList().value!!.filterIsInstance<GamNativeAdModel>().single()
        val oldMrec = avAds.getAdList().value!!.filterIsInstance<GamMrecAdModel>().single()
        // Advances the looper clock by 3,300,000 ms; the asserts below treat the ads stored before
        // this as expired.
        idleFor(3_300_000)
        // Loads fresh ads before the lookups, so getNativeAd has a newer ad to return.
        avAds.loadNativeAd()
        avAds.singleLoadGamMrecBannerAd()
        idle()

        val fresh = avAds.getNativeAd() as GamNativeAdModel
        assertTrue(fresh.timeStamp > oldNative.timeStamp)
        assertFalse(oldNative in avAds.getAdList().value!!)
        // Rendering the destroyed ad reports no revenue for it.
        avAds.renderAd(oldNative, Banner)
        assertTrue(callbacks.revenues.none { (it as GamAdLog).ad == oldNative.ad })

        // getNativeAd also hands out the MREC once the native ad is gone.
        val freshMrec = avAds.getNativeAd() as GamMrecAdModel
        assertTrue(freshMrec.timeStamp > oldMrec.timeStamp)
        assertFalse(oldMrec in avAds.getAdList().value!!)
    }

    @Test
    fun theExitAppAdIsAnAppLovinNativeElseAGamNative() {
        val avAds = start(config(APPLOVIN_NATIVE, GAM_NATIVE))

        // Each call hands out and removes one ad: AppLovin first, then GAM, then null when none is
        // left.
        assertTrue(avAds.getExitAppAd() is ApplovinNativeAdModel)
        assertTrue(avAds.getExitAppAd() is GamNativeAdModel)
        assertNull(avAds.getExitAppAd())
    }

    @Test
    fun destroyingAnAdReleasesItAndDropsItFromTheList() {
        val avAds = start(config(APPLOVIN_NATIVE, GAM_NATIVE))
        val applovin = avAds.getAdList().value!!.filterIsInstance<ApplovinNativeAdModel>().single()

        // destroyAd drops the model from the list, and rendering it afterwards gives a view
        // without its Headline text.
        avAds.destroyAd(applovin)
        assertFalse(applovin in avAds.getAdList().value!!)
        assertFalse("Headline" in avAds.renderAd(applovin, Large)!!.texts())

        val gam = avAds.getAdList().value!!.single() as GamNativeAdModel
        // Empties the list; the GAM ad kept here reports no revenue when it is rendered
        // afterwards.
        avAds.destroyAdsManager()
        assertTrue(avAds.getAdList().value!!.isEmpty())
        avAds.renderAd(gam, Large)
        assertTrue(callbacks.revenues.isEmpty())
    }

    @Test
    fun loadsClicksRevenueAndFailuresReachTheAppsCallbacks() {
        StandIn.failingAdUnits += "gam-native"
        val avAds = start(config(APPLOVIN_NATIVE, GAM_NATIVE))
        // Load starts are reported GAM before AppLovin, even though AppLovin is the primary.
        assertEquals(listOf("GAM" to "NATIVE", "Applovin" to "NATIVE"), callbacks.loadsStarted.take(2))
        val failure = callbacks.failures.single()
        assertEquals(listOf("GAM", "gam-native", "NATIVE"), listOf(failure.provider, failure.adUnit, failure.format))
        assertTrue(failure.data is GamAdFailedLog)

        val applovin = avAds.getNativeAd() as ApplovinNativeAdModel
        val view = avAds.renderAd(applovin, Large)!!
        // Clicking the large template's cta_button reports a click that carries the MaxAd, and the
        // revenue log carries the same ad.
        view.findViewById<Button>(R.id.cta_button).performClick()
        assertEquals(AdClickedLog.ApplovinNativeClicked("applovin-native", applovin.ad), callbacks.clicks.single())
        assertEquals(applovin.ad, (callbacks.revenues.single() as ApplovinAdLog).data)

        StandIn.failingAdUnits.clear()
        StandIn.failingAdUnits += "applovin-native"
        // Turning GAM native preloading on loads a GAM ad now that its unit succeeds, while an
        // AppLovin load that runs alongside it fails.
        avAds.setGamNativePreloading(true)
        idle()
        assertTrue(callbacks.failures.last().data is ApplovinAdFailedLog)
        val gam = avAds.getNativeAd() as GamNativeAdModel
        // The banner template's button id is R.id.cta, unlike the large template's cta_button.
        avAds.renderAd(gam, Banner)!!.findViewById<Button>(R.id.cta).performClick()
        assertEquals(AdClickedLog.GamNativeClicked("gam-native"), callbacks.clicks.last())
        val revenue = callbacks.revenues.last() as GamAdLog
        assertEquals(listOf("gam-native", "GAM", "NATIVE"), listOf(revenue.adUnit, revenue.provider, revenue.format))
        assertEquals(10_000L, revenue.adValue!!.valueMicros)
    }
}
