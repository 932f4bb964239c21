/*
 * Immutable interstitial status: initialized, loading, ready, preloading switch, and a
 * failed-AppLovin-load flag.
 */
package com.pelririx.adssdk.ads.model.ads

data class AdInterstitialState(
    val isInitialized: Boolean = false,
    val isLoading: Boolean = false,
    val isReady: Boolean = false,
    val preloadingEnabled: Boolean = false,
    val failedApplovinInterLoading: Boolean = false,
)
