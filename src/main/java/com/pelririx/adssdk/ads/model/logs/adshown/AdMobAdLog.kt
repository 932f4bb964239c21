/*
 * Revenue log for AdMob ads: the shared unit, provider and format fields, plus an optional paid
 * AdValue and an optional NativeAd.
 */
package com.pelririx.adssdk.ads.model.logs.adshown

import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.nativead.NativeAd

data class AdMobAdLog(
    override val adUnit: String,
    override val provider: String,
    override val format: String?,
    val adValue: AdValue?,
    val ad: NativeAd?
) : AdRevenuePaidLog
