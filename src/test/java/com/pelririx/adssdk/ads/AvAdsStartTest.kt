package com.pelririx.adssdk.ads

import android.os.Looper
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
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AvAdsStartTest {
    @Test
    fun startsBothSdksAndHandsOutAPrimaryNativeAd() {
        val context = RuntimeEnvironment.getApplication()
        val avAds = AvAds(
            context,
            AdManagerConfig(
                applovinConfig = ApplovinConfig("sdk-key", "applovin-native", null),
                gamConfig = GamConfig("gam-native", null, null),
                enableLogging = true,
                primaryAdProvider = APPLOVIN_NATIVE,
                secondaryAdProvider = GAM_NATIVE,
            ),
            RecordingCallbacks(),
        )
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(AppLovinSdk.getInstance(context).isInitialized)
        assertTrue(ShadowLog.getLogsForTag("AVAds").any { it.msg == "Init GAM - Init done" })
        val published = avAds.getAdList().value!!
        val primary = published.filterIsInstance<ApplovinNativeAdModel>().single()
        assertEquals("applovin-native", primary.adUnit)
        assertEquals(primary, avAds.getNativeAd())
    }
}
