package com.pelririx.adssdk.ads.model.ads

/**
 * Full-screen interstitial ads.
 */
sealed class InterstitialAdModel(adUnit: String, timeStamp: Long) : AdModel(adUnit, timeStamp)
