/*
 * Holds an AdMob AdView with its format and load time, and takes the unit ID from the view when it
 * is built.
 */
package com.pelririx.adssdk.ads.model.ads

import com.google.android.gms.ads.AdView

data class AdMobMrecAdModel(
    val format: String,
    val adView: AdView,
    override val timeStamp: Long,
) : BannerAdModel(adView.adUnitId, timeStamp)
