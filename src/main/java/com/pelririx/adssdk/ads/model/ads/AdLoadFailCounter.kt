/*
 * Holds mutable per-network, per-format counts of failed ad loads, each starting at zero.
 */
package com.pelririx.adssdk.ads.model.ads

/**
 * Every field is a var, so callers change the counts in place on a shared instance.
 */
data class AdLoadFailCounter(
    var gamNativeFailedLoadCounter: Int = 0,
    var applovinNativeFailedLoadCounter: Int = 0,
    var applovinMrecFailedLoadCounter: Int = 0,
    var gamMrecFailedLoadCounter: Int = 0,
    var adMobNativeFailedLoadCounter: Int = 0,
    var adMobAdaptiveFailedLoadCounter: Int = 0,
    var adMobMrecFailedLoadCounter: Int = 0,
    var gamAdaptiveFailedLoadCounter: Int = 0,
)
