/*
 * Tracks which network and format loads are in progress as mutable flags, which the derived
 * getters below combine.
 */
package com.pelririx.adssdk.ads.model.ads

data class AdLoadingState(
    var applovinNativeLoading: Boolean = false,
    var applovinMrecLoading: Boolean = false,
    var applovinBannerLoading: Boolean = false,
    var gamNativeLoading: Boolean = false,
    var gamAdaptiveLoading: Boolean = false,
    var gamMrecLoading: Boolean = false,
    var admobNativeLoading: Boolean = false,
    var admobAdaptiveLoading: Boolean = false,
    var admobMrecLoading: Boolean = false,
) {
    /**
     * True when any native flag or the AppLovin MREC flag is set.
     */
    val isNativeLoading: Boolean
        get() =
            applovinNativeLoading || gamNativeLoading || admobNativeLoading || applovinMrecLoading

    /**
     * Covers the AppLovin banner flag and the GAM and AdMob adaptive flags.
     */
    val isBannerLoading: Boolean
        get() =
            applovinBannerLoading || gamAdaptiveLoading || admobAdaptiveLoading

    /**
     * Computed on each read from both aggregates, so it reflects the current flags.
     */
    val isLoading: Boolean
        get() = isNativeLoading || isBannerLoading
}
