/*
 * Wraps a Google Mobile Ads LoadAdError as the GamAdFailedLog failure variant.
 */
package com.pelririx.adssdk.ads.model.logs.adfailed.providers

import com.google.android.gms.ads.LoadAdError

data class GamAdFailedLog(
    val data: LoadAdError
) : AdFailedItemLog
