/*
 * Sealed root for loaded ads: each one holds its unit and its load time in milliseconds.
 */
package com.pelririx.adssdk.ads.model.ads

sealed class AdModel(
    open val adUnit: String,
    open val timeStamp: Long,
)
