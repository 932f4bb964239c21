/*
 * Sealed set of singleton tags, each pairing an ad source with a format such as native or MREC, so
 * a when over them can be exhaustive.
 */
package com.pelririx.adssdk.ads.model.ads

sealed interface AdProvider

object APPLOVIN_NATIVE : AdProvider
object APPLOVIN_MREC : AdProvider
object GAM_NATIVE : AdProvider
object GAM_MREC : AdProvider
object GAM_ADAPTIVE : AdProvider
object ADMOB_NATIVE : AdProvider
object ADMOB_ADAPTIVE : AdProvider
object ADMOB_MREC : AdProvider
