package com.pelririx.adssdk.ads.model.config.providers.interconfigs

/**
 * Gam interstitial configuration
 * @property preload flag to indicate if an interstitial is to be preloaded
 * @property adUnit full ad unit id for google ad manager interstitial
 */
data class GamInterConfig(
    val adUnit: String,
    val preload: Boolean
)
