/*
 * Holds a loaded AdMob app-open ad, its unit and load time; the provider is always "AdMob".
 */
package com.pelririx.adssdk.ads.model.ads

import com.google.android.gms.ads.appopen.AppOpenAd

data class AdMobAppOpenAdModel(
    val ad: AppOpenAd,
    val adMobAdUnit: String,
    override val timeStamp: Long,
) : AppOpenAdModel(adMobAdUnit, "AdMob", timeStamp)
