/*
 * Holds one adUnit string; as a data class, equality, hashing and copy use only that value.
 */
package com.pelririx.adssdk.ads.model.config.providers.nativeconfigs

data class ApplovinNativeConfig(
    val adUnit: String
)
