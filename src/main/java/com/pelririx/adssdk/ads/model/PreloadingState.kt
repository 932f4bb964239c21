package com.pelririx.adssdk.ads.model

/**
 * Whether each ad type preloads; AppLovin native and MREC share isApplovinPreloading.
 */
data class PreloadingState(
    val isApplovinPreloading: Boolean,
    val isGamNativePreloading: Boolean,
    val isGamMrecPreloading: Boolean,
    val isGamAdaptivePreloading: Boolean,
    val isAdMobNativePreloading: Boolean,
    val isAdMobAdaptivePreloading: Boolean,
    val isAdMobMrecPreloading: Boolean,
)
