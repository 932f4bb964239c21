/*
 * Starts AvAds with only AppLovin native and GAM native units, AppLovin as primary. It checks that
 * both SDKs come up and that the single stored AppLovin native ad is the one handed out.
 */
package com.pelririx.adssdk.ads

import com.applovin.sdk.AppLovinSdk
import com.pelririx.adssdk.ads.manager.AvAds
import com.pelririx.adssdk.ads.model.ads.APPLOVIN_NATIVE
import com.pelririx.adssdk.ads.model.ads.ApplovinNativeAdModel
import com.pelririx.adssdk.ads.model.ads.GAM_NATIVE
import com.pelririx.adssdk.ads.model.config.AdManagerConfig
import com.pelririx.adssdk.ads.model.config.providers.ApplovinConfig
import com.pelririx.adssdk.ads.model.config.providers.GamConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class AvAdsStartTest : AvAdsTestBase() {
    @Test
    fun startsBothSdksAndHandsOutAPrimaryNativeAd() {
        // Uses its own config instead of config(): the MREC units are null and no AdMob config is
        // passed.
        val avAds = AvAds(
            context,
            AdManagerConfig(
                applovinConfig = ApplovinConfig("sdk-key", "applovin-native", null),
                gamConfig = GamConfig("gam-native", null, null),
                enableLogging = true,
                primaryAdProvider = APPLOVIN_NATIVE,
                secondaryAdProvider = GAM_NATIVE,
            ),
            callbacks,
        )
        // Runs the main looper so that SDK init and the first preload have finished before the
        // asserts.
        idle()

        assertTrue(AppLovinSdk.getInstance(context).isInitialized)
        assertTrue(ShadowLog.getLogsForTag("AVAds").any { it.msg == "Init GAM - Init done" })
        val primary = avAds.getAdList().value!!.filterIsInstance<ApplovinNativeAdModel>().single()
        assertEquals("applovin-native", primary.adUnit)
        assertEquals(primary, avAds.getNativeAd())
    }
}
