/*
 * Measures how long ago any ad model was loaded, in whole seconds.
 */
@file:JvmName("AdModelKt")

package com.pelririx.adssdk.ads.model.ads

fun AdModel.secondsSinceAdWasLoaded(): Long {
    // Integer division truncates, so 2999 ms gives 2, and a timeStamp in the future gives a
    // negative age.
    return (System.currentTimeMillis() - timeStamp) / 1000
}
