/*
 * Wraps an AppLovin MAX error, which may be null, as failure details.
 */
package com.pelririx.adssdk.ads.model.logs.adfailed.providers

import com.applovin.mediation.MaxError

data class ApplovinAdFailedLog(val data: MaxError?) : AdFailedItemLog
