package com.pelririx.adssdk.ads.model.config.providers

/**
 * Configuration for the AmazonAds SDK.
 *
 * @param appId The appId of your Amazon account.
 * @param slotId The slot id of your ads.
 */
data class AmazonConfig(
    val appId: String,
    val slotId: String?
)
