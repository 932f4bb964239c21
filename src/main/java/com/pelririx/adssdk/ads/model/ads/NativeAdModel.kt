package com.pelririx.adssdk.ads.model.ads

/**
 * Ads that AvAds preloads into its list and renders: native ads and MRECs.
 */
sealed class NativeAdModel(adUnit: String, timeStamp: Long) : AdModel(adUnit, timeStamp)
