package com.pelririx.adssdk.ads.model.ads

/**
 * Banner views: AppLovin banners and the AdMob and GAM adaptive and MREC banners.
 */
sealed class BannerAdModel(adUnit: String, timeStamp: Long) : AdModel(adUnit, timeStamp)
