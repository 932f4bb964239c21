/*
 * Base for the AvAds Robolectric tests. Each test gets the application context, a fresh
 * RecordingCallbacks and a reset StandIn before it runs. Helpers build a config with every ad unit
 * set and run the main looper. Tests call AvAds and then idle the looper before checking stored
 * ads.
 */
package com.pelririx.adssdk.ads

import android.app.Application
import android.os.Looper
import com.pelririx.adssdk.ads.manager.AvAds
import com.pelririx.adssdk.ads.model.ads.AdLoadingMode
import com.pelririx.adssdk.ads.model.ads.AdProvider
import com.pelririx.adssdk.ads.model.ads.Parallel
import com.pelririx.adssdk.ads.model.config.AdManagerConfig
import com.pelririx.adssdk.ads.model.config.providers.AdMobConfig
import com.pelririx.adssdk.ads.model.config.providers.ApplovinConfig
import com.pelririx.adssdk.ads.model.config.providers.GamConfig
import com.pelririx.adssdk.ads.model.config.providers.interconfigs.InterConfig
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import java.time.Duration

/** Starts AvAds as an app does, with every ad unit configured, and runs the main looper. */
@RunWith(RobolectricTestRunner::class)
abstract class AvAdsTestBase {
    protected val context: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Created per test instance, so recorded clicks, revenues and failures never carry over
     * between tests.
     */
    protected val callbacks = RecordingCallbacks()

    @Before
    fun resetStandIns() {
        // Clears the StandIn settings that tests change, such as failingAdUnits, before each test.
        StandIn.reset()
    }

    /**
     * Only the providers, loading mode, preload amount, preloading switch, interstitial units and
     * app-open unit vary. The ad unit ids are fixed strings that tests match against, e.g.
     * "gam-mrec".
     */
    protected fun config(
        primary: AdProvider?,
        secondary: AdProvider? = null,
        mode: AdLoadingMode = Parallel,
        preloadAmount: Int = 1,
        preloadingEnabled: Boolean = true,
        interConfig: InterConfig? = null,
        appOpenAdAdUnit: String? = null,
    ) = AdManagerConfig(
        preloadAmount = preloadAmount,
        applovinConfig = ApplovinConfig("sdk-key", "applovin-native", "applovin-mrec"),
        gamConfig = GamConfig("gam-native", "gam-adaptive", "gam-mrec"),
        adMobConfig = AdMobConfig("admob-native", "admob-mrec", "admob-adaptive", "admob-anchor"),
        appOpenAdAdUnit = appOpenAdAdUnit,
        interConfig = interConfig,
        enableLogging = true,
        preloadingEnabled = preloadingEnabled,
        primaryAdProvider = primary,
        secondaryAdProvider = secondary,
        adLoadingMode = mode,
    )

    /**
     * Runs the looper right after construction, so init and the first preloads are done when the
     * caller gets the instance.
     */
    protected fun start(config: AdManagerConfig) = AvAds(context, config, callbacks).also { idle() }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
