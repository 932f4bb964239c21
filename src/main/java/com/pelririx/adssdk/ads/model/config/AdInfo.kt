/*
 * Wraps one ad unit identifier string as an immutable value.
 */
package com.pelririx.adssdk.ads.model.config

data class AdInfo(
    val adUnit: String,
)
