/*
 * Tests interstitials and app-open ads. It covers AppLovin interstitial preloading and the states
 * it publishes, and a single load at a time with preloading switched off and then on. It also
 * checks the fallback to the GAM interstitial when AppLovin fails, and an app-open ad that is
 * handed out only once. interLoadsStarted counts the AppLovin interstitial load starts reported to
 * the callbacks.
 */
package com.pelririx.adssdk.ads

import android.app.Activity
import com.pelririx.adssdk.ads.manager.AvAds
import com.pelririx.adssdk.ads.model.ads.AdInterstitialState
import com.pelririx.adssdk.ads.model.ads.AdMobAppOpenAdModel
import com.pelririx.adssdk.ads.model.ads.NoAdAvailable
import com.pelririx.adssdk.ads.model.config.providers.interconfigs.InterConfig
import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adfailed.providers.ApplovinAdFailedLog
import com.pelririx.adssdk.ads.model.logs.adshown.ApplovinAdLog
import com.pelririx.adssdk.ads.model.logs.adshown.GamAdLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import standin.StandIn

class FullScreenAdsTest : AvAdsTestBase() {
    private val inters = InterConfig("applovin-inter", "gam-inter", preloading = true)
    /**
     * A getter, so each use builds and sets up a new activity.
     */
    private val activity: Activity get() = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun interLoadsStarted() = callbacks.loadsStarted.count { it == ("Applovin" to "INTERSTITIAL") }

    @Test
    fun anAppLovinInterstitialPreloadsShowsAndPreloadsTheNext() {
        // Built directly rather than through start(), so the observer is attached before the
        // looper runs and sees every state.
        val avAds = AvAds(context, config(null, interConfig = inters), callbacks)
        val states = mutableListOf<AdInterstitialState>()
        avAds.interstitialAdState.observeForever { states += it }
        idle()
        // After the initial value, the state goes to initialized and loading, then to initialized
        // and ready, with preloading on throughout.
        assertEquals(
            listOf(AdInterstitialState(true, true, false, true), AdInterstitialState(true, false, true, true)),
            states.drop(1),
        )

        // Makes the shown ad report a click, so a single show yields both a click log and a
        // revenue log.
        StandIn.clickWhenShown = true
        avAds.showInterstitialAd(activity)
        assertEquals(AdClickedLog.ApplovinInterClicked("applovin-inter"), callbacks.clicks.single())
        val revenue = callbacks.revenues.single() as ApplovinAdLog
        assertEquals(listOf("Applovin", "applovin-inter", "INTERSTITIAL"), listOf(revenue.provider, revenue.adUnit, revenue.format))
        // Showing the ad starts loading the next one at once, which gives two load starts before
        // the looper runs.
        assertEquals(2, interLoadsStarted())
        idle()
        avAds.showInterstitialAd(activity)
        assertEquals(2, callbacks.revenues.size)
    }

    @Test
    fun aSecondLoadWaitsForTheFirstAndPreloadingCanBeSwitched() {
        val avAds = AvAds(context, config(null, interConfig = inters.copy(preloading = false)), callbacks)
        idle()
        assertEquals(0, interLoadsStarted())

        avAds.loadApplovinInterstitialAd()
        // The second call, made while the first load is running, starts nothing.
        avAds.loadApplovinInterstitialAd()
        assertEquals(1, interLoadsStarted())
        idle()
        avAds.showInterstitialAd(activity)
        // With preloading off, showing the ad starts no further load.
        assertEquals(1, interLoadsStarted())

        // Switching preloading on starts a load once the looper runs.
        avAds.setInterstitialsPreloading(true)
        idle()
        assertTrue(avAds.interstitialAdState.value!!.preloadingEnabled)
        assertEquals(2, interLoadsStarted())
    }

    @Test
    fun anAppLovinFailureFallsBackToGamAndNothingIsShownWithoutEither() {
        StandIn.failingAdUnits += "applovin-inter"
        val avAds = start(config(null, interConfig = inters))
        val failure = callbacks.failures.single()
        assertEquals(listOf("Applovin", "applovin-inter", "INTERSTITIAL"), listOf(failure.provider, failure.adUnit, failure.format))
        assertTrue(failure.data is ApplovinAdFailedLog)
        // The state is still ready after the AppLovin failure because the GAM interstitial loaded.
        assertTrue(avAds.interstitialAdState.value!!.isReady)

        avAds.showInterstitialAd(activity)
        assertEquals("gam-inter", (callbacks.revenues.single() as GamAdLog).adUnit)
        // The shown GAM ad is used up: the next show has a newly preloaded one.
        idle()
        // Only AppLovin load starts are counted, so the reload after the GAM show tried AppLovin
        // again.
        assertEquals(2, interLoadsStarted())
        avAds.showInterstitialAd(activity)
        assertEquals(2, callbacks.revenues.size)

        StandIn.failingAdUnits += "gam-inter"
        // With both units failing, a show reports no revenue and the state is left not loading.
        val none = start(config(null, interConfig = inters))
        none.showInterstitialAd(activity)
        assertEquals(2, callbacks.revenues.size)
        assertFalse(none.interstitialAdState.value!!.isLoading)
    }

    @Test
    fun anAppOpenAdIsHandedOutOnce() {
        val avAds = start(config(null, appOpenAdAdUnit = "app-open"))
        assertTrue(avAds.getAppOpenAd() is NoAdAvailable)

        avAds.loadAppOpenAd()
        idle()
        assertEquals("app-open", (avAds.getAppOpenAd() as AdMobAppOpenAdModel).adUnit)
        assertTrue(avAds.getAppOpenAd() is NoAdAvailable)

        // A blank app-open unit never yields an ad.
        val blank = start(config(null, appOpenAdAdUnit = " "))
        blank.loadAppOpenAd()
        idle()
        assertTrue(blank.getAppOpenAd() is NoAdAvailable)
    }
}
