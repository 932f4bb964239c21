/*
 * Tests native-ad preloading across providers. Parallel mode fills the primary up to a cap while
 * the back-fill loads once, and back-fill ads are published after a delay and handed out when the
 * primary has none. Sequential mode moves to the back-fill after the primary's failures. The tests
 * also check each type's preloading flag and setter, the loading LiveData, and every provider both
 * as primary and as back-fill.
 */
package com.pelririx.adssdk.ads

import com.pelririx.adssdk.ads.model.ads.ADMOB_ADAPTIVE
import com.pelririx.adssdk.ads.model.ads.ADMOB_MREC
import com.pelririx.adssdk.ads.model.ads.ADMOB_NATIVE
import com.pelririx.adssdk.ads.model.ads.APPLOVIN_MREC
import com.pelririx.adssdk.ads.model.ads.APPLOVIN_NATIVE
import com.pelririx.adssdk.ads.model.ads.AdMobAdaptiveAdModel
import com.pelririx.adssdk.ads.model.ads.AdMobMrecAdModel
import com.pelririx.adssdk.ads.model.ads.AdMobNativeAdModel
import com.pelririx.adssdk.ads.model.ads.AdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinMrecAdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinNativeAdModel
import com.pelririx.adssdk.ads.model.ads.GAM_ADAPTIVE
import com.pelririx.adssdk.ads.model.ads.GAM_MREC
import com.pelririx.adssdk.ads.model.ads.GAM_NATIVE
import com.pelririx.adssdk.ads.model.ads.GamAdaptiveAdModel
import com.pelririx.adssdk.ads.model.ads.GamMrecAdModel
import com.pelririx.adssdk.ads.model.ads.GamNativeAdModel
import com.pelririx.adssdk.ads.model.ads.NoAdAvailable
import com.pelririx.adssdk.ads.model.ads.Sequential
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.StandIn

class NativeAdsTest : AvAdsTestBase() {
    @Test
    fun parallelPreloadsThePrimaryUpToThreeAndHandsItOutFirst() {
        // preloadAmount is 5, yet only three GAM native ads are stored.
        val avAds = start(config(GAM_NATIVE, APPLOVIN_NATIVE, preloadAmount = 5))

        val stored = avAds.getAdList().value!!
        assertEquals(3, stored.count { it is GamNativeAdModel })
        // The back-fill loaded once, while nothing was stored yet.
        assertEquals(1, stored.count { it is ApplovinNativeAdModel })

        val first = stored.first { it is GamNativeAdModel }
        // getNativeAd returns the first stored primary ad and removes it; idling refills the
        // primary to three.
        assertEquals(first, avAds.getNativeAd())
        assertFalse(first in avAds.getAdList().value!!)
        idle()
        assertEquals(3, avAds.getAdList().value!!.count { it is GamNativeAdModel })
        assertEquals(1, avAds.getAdList().value!!.count { it is ApplovinNativeAdModel })
    }

    @Test
    fun aBackFillAdIsPublishedAfterTheInitialDelayAndHandedOutWhenThePrimaryHasNone() {
        // AppLovin fails, so only the GAM back-fill can be stored.
        StandIn.failingAdUnits += "applovin-native"
        val avAds = start(config(APPLOVIN_NATIVE, GAM_NATIVE))
        val published = mutableListOf<List<AdModel>>()
        // LiveData delivers any value already set to a new observer, so published staying empty
        // shows that nothing has been published yet.
        avAds.getAdList().observeForever { published += it.toList() }

        // The back-fill appears at exactly 3,000 ms: not at 2,999, but one millisecond later.
        idleFor(2_999)
        assertTrue(published.isEmpty())
        idleFor(1)
        val backFill = published.single().single() as GamNativeAdModel

        // GAM fails from here too, so handing out the back-fill empties the list and the next
        // lookup returns NoAdAvailable.
        StandIn.failingAdUnits += "gam-native"
        assertEquals(backFill, avAds.getNativeAd())
        idle()
        assertEquals(emptyList<AdModel>(), published.last())
        val none = avAds.getNativeAd() as NoAdAvailable
        assertEquals("No ads loaded", none.error)
    }

    @Test
    fun laterBackFillAdsWaitTheShorterDelay() {
        val avAds = start(config(GAM_NATIVE, APPLOVIN_NATIVE))
        idleFor(1_000)
        StandIn.failingAdUnits += "gam-native"
        // GAM now fails, so after these lookups only the AppLovin back-fill can be stored.
        avAds.getNativeAd()
        avAds.getNativeAd()
        val published = mutableListOf<List<AdModel>>()
        avAds.getAdList().observeForever { published += it.toList() }

        // The AppLovin back-fill appears exactly 1,000 ms after the lookups: not at 999.
        idleFor(999)
        assertTrue(published.none { list -> list.any { it is ApplovinNativeAdModel } })
        idleFor(1)
        assertTrue(published.last().single() is ApplovinNativeAdModel)
    }

    @Test
    fun loadNativeAdLoadsOnDemandWithPreloadingOff() {
        val avAds = start(config(GAM_NATIVE, APPLOVIN_NATIVE, preloadingEnabled = false))
        // With preloading off, start stores nothing.
        assertTrue(avAds.getNativeAd() is NoAdAvailable)

        // One loadNativeAd call loads both the primary and the back-fill, and they are handed out
        // GAM first.
        avAds.loadNativeAd()
        idle()
        assertTrue(avAds.getNativeAd() is GamNativeAdModel)
        assertTrue(avAds.getNativeAd() is ApplovinNativeAdModel)
    }

    @Test
    fun sequentialTurnsToTheBackFillOnceThePrimaryReachesItsFailThreshold() {
        StandIn.failingAdUnits += "applovin-native"
        val avAds = start(config(APPLOVIN_NATIVE, GAM_NATIVE, mode = Sequential))

        // Sequential mode tries AppLovin twice, then turns its preloading off and stores a GAM ad
        // instead.
        assertEquals(2, callbacks.failures.count { it.provider == "Applovin" })
        assertFalse(avAds.preloadingAdsState.value!!.isApplovinPreloading)
        assertTrue(avAds.getNativeAd() is GamNativeAdModel)
        idle()
        assertTrue(avAds.getNativeAd() is GamNativeAdModel)
        // No further AppLovin attempts are made after that, even while the next GAM ad loads.
        assertEquals(2, callbacks.failures.count { it.provider == "Applovin" })

        StandIn.failingAdUnits.clear()
        // The setter turns AppLovin back on, and its ad is then handed out ahead of GAM.
        avAds.setApplovinPreloading(true)
        idle()
        assertTrue(avAds.preloadingAdsState.value!!.isApplovinPreloading)
        assertTrue(avAds.getNativeAd() is ApplovinNativeAdModel)
    }

    @Test
    fun eachFailedTypeTurnsOffItsOwnPreloadingAndTheSettersTurnItBackOn() {
        StandIn.failingAdUnits += listOf("applovin-mrec", "gam-native", "admob-native")
        // AppLovin MREC is the only provider, with no back-fill.
        val applovin = start(config(APPLOVIN_MREC, preloadAmount = 1))
        applovin.loadNativeAd()
        idle()
        // AppLovin MREC failures turn off the flag that AppLovin native shares.
        assertFalse(applovin.preloadingAdsState.value!!.isApplovinPreloading)
        assertTrue(applovin.preloadingAdsState.value!!.isGamNativePreloading)

        val google = start(config(GAM_NATIVE, ADMOB_NATIVE, mode = Sequential))
        google.loadNativeAd()
        idle()
        val state = google.preloadingAdsState.value!!
        assertFalse(state.isGamNativePreloading)
        // A GAM native failure leaves the flags of other formats, such as AdMob adaptive, on.
        assertTrue(state.isAdMobAdaptivePreloading)

        StandIn.failingAdUnits.clear()
        // setNativeAdPreloading(true) turns GAM native preloading back on.
        google.setNativeAdPreloading(true)
        idle()
        assertTrue(google.preloadingAdsState.value!!.isGamNativePreloading)
        assertTrue(google.getNativeAd() is GamNativeAdModel)
    }

    @Test
    fun isAdManagerLoadingFollowsALoad() {
        val avAds = start(config(GAM_NATIVE, preloadingEnabled = false))
        val states = mutableListOf<Boolean>()
        // Records only gamNativeLoading; the first false is the value already set, delivered when
        // the observer is attached.
        avAds.isAdManagerLoading.observeForever { states += it.gamNativeLoading }

        avAds.loadNativeAd()
        idle()
        assertEquals(listOf(false, true, false), states)
    }

    @Test
    fun everyProviderWorksAsPrimaryAndAsBackFill() {
        val models = mapOf(
            APPLOVIN_NATIVE to ApplovinNativeAdModel::class,
            APPLOVIN_MREC to ApplovinMrecAdModel::class,
            GAM_NATIVE to GamNativeAdModel::class,
            GAM_MREC to GamMrecAdModel::class,
            GAM_ADAPTIVE to GamAdaptiveAdModel::class,
            ADMOB_NATIVE to AdMobNativeAdModel::class,
            ADMOB_ADAPTIVE to AdMobAdaptiveAdModel::class,
            ADMOB_MREC to AdMobMrecAdModel::class,
        )
        // Each provider must produce its own model type from getNativeAd both as the sole primary
        // and as the sole back-fill; the provider name labels a failing assertion.
        for ((provider, model) in models) {
            assertEquals(provider.toString(), model, start(config(provider)).getNativeAd()::class)
            assertEquals(provider.toString(), model, start(config(null, provider)).getNativeAd()::class)
        }
    }
}
