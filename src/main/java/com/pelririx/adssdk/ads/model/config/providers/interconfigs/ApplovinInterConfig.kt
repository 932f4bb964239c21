package com.pelririx.adssdk.ads.model.config.providers.interconfigs

/**
 * Applovin interstitial configuration
 * @property preload flag to indicate if an interstitial is to be preloaded
 * @property adUnit full ad unit id for applovin interstitial
 */
data class ApplovinInterConfig(
    val adUnit: String,
    val preload: Boolean
)
