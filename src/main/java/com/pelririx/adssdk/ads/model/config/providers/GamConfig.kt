/*
 * Groups nullable GAM ad units for native, adaptive inline and MREC formats.
 */
package com.pelririx.adssdk.ads.model.config.providers

data class GamConfig(
    val nativeAdUnit: String?,
    val adaptiveInlineAdUnit: String?,
    val mRECAdUnit: String?,
)
