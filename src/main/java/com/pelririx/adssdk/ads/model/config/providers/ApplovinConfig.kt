/*
 * Holds a non-null AppLovin SDK key plus nullable native and MREC ad units.
 */
package com.pelririx.adssdk.ads.model.config.providers

data class ApplovinConfig(
    val applovinSdkKey: String,
    val nativeAdUnit: String?,
    val mrecAdUnit: String?,
)
