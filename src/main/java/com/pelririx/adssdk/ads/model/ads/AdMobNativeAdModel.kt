/*
 * Holds a loaded AdMob native ad, its unit and load time as a NativeAdModel.
 */
package com.pelririx.adssdk.ads.model.ads

import com.google.android.gms.ads.nativead.NativeAd

data class AdMobNativeAdModel(
    val ad: NativeAd,
    val adMobNativeAdUnit: String,
    override val timeStamp: Long,
) : NativeAdModel(adMobNativeAdUnit, timeStamp)
