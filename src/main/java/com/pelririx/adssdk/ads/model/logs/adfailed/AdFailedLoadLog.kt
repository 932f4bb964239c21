/*
 * Pairs a failed load's provider, ad unit and format with provider-specific error details.
 */
package com.pelririx.adssdk.ads.model.logs.adfailed

import com.pelririx.adssdk.ads.model.logs.adfailed.providers.AdFailedItemLog

data class AdFailedLoadLog(
    val provider: String,
    val adUnit: String,
    val format: String,
    val data: AdFailedItemLog
)
