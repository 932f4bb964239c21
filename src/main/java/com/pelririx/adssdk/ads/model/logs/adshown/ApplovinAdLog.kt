/*
 * Revenue log carrying a non-null AppLovin MaxAd alongside the shared unit, provider and format
 * fields.
 */
package com.pelririx.adssdk.ads.model.logs.adshown

import com.applovin.mediation.MaxAd

data class ApplovinAdLog(
    val data: MaxAd,
    override val provider: String,
    override val adUnit: String,
    override val format: String?
) : AdRevenuePaidLog
