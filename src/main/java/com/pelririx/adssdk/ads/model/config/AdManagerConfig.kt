/*
 * Gathers the ad manager settings into one immutable data class. Every field has a default except
 * the two provider choices, which callers must pass explicitly, even as null. Provider-specific
 * configs, the app-open ad unit and the interstitial settings stay null unless they are supplied.
 */
package com.pelririx.adssdk.ads.model.config

import com.pelririx.adssdk.ads.model.ads.AdLoadingMode
import com.pelririx.adssdk.ads.model.ads.AdProvider
import com.pelririx.adssdk.ads.model.ads.Parallel
import com.pelririx.adssdk.ads.model.config.providers.AdMobConfig
import com.pelririx.adssdk.ads.model.config.providers.ApplovinConfig
import com.pelririx.adssdk.ads.model.config.providers.GamConfig
import com.pelririx.adssdk.ads.model.config.providers.interconfigs.InterConfig

/**
 * When omitted, backFillDelay is built here with 1000 and 3000, which replace
 * BackFillDelayConfig's own zero defaults; copy() can change any single field.
 */
data class AdManagerConfig(
    val preloadAmount: Int = 1,
    val failThreshold: Int = 2,
    val backFillDelay: BackFillDelayConfig =
        BackFillDelayConfig(
            backFillDelay = 1000,
            initialBackFillDelay = 3000,
        ),
    val applovinConfig: ApplovinConfig? = null,
    val gamConfig: GamConfig? = null,
    val adMobConfig: AdMobConfig? = null,
    val appOpenAdAdUnit: String? = null,
    val interConfig: InterConfig? = null,
    val startMuted: Boolean = true,
    val enableLogging: Boolean = false,
    val preloadingEnabled: Boolean = true,
    val primaryAdProvider: AdProvider?,
    val secondaryAdProvider: AdProvider?,
    val adLoadingMode: AdLoadingMode = Parallel,
    val adaptiveMaxHeight: Int? = null,
    val additionalNote: String? = null,
)
