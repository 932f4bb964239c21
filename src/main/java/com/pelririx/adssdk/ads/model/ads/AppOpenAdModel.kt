/*
 * Base for app-open ads, which adds a provider name to the unit and load time.
 */
package com.pelririx.adssdk.ads.model.ads

sealed class AppOpenAdModel(
    override val adUnit: String,
    open val provider: String,
    override val timeStamp: Long,
) : AdModel(adUnit, timeStamp)
