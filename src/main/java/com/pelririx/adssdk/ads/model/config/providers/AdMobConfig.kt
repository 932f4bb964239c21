/*
 * Groups nullable AdMob ad units for native, MREC, adaptive inline and adaptive anchor formats.
 */
package com.pelririx.adssdk.ads.model.config.providers

data class AdMobConfig(
    val nativeAdUnit: String?,
    val adMobMrecAdUnit: String?,
    val adMobAdaptiveInlineAdUnit: String?,
    val adMobAdaptiveAnchorAdUnit: String?,
)
