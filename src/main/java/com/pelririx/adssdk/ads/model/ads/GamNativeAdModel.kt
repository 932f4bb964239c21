/*
 * Pairs a loaded Google native ad with its ad unit and timestamp.
 */
package com.pelririx.adssdk.ads.model.ads

import com.google.android.gms.ads.nativead.NativeAd

data class GamNativeAdModel(
    val ad: NativeAd,
    val gamNativeAdUnit: String,
    override val timeStamp: Long,
) : NativeAdModel(gamNativeAdUnit, timeStamp)
