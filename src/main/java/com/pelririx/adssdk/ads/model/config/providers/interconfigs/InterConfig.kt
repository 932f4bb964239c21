/*
 * Pairs nullable AppLovin and GAM ad units with a nullable preloading flag.
 */
package com.pelririx.adssdk.ads.model.config.providers.interconfigs

data class InterConfig(
    val applovinAdUnit: String?,
    val gamAdUnit: String?,
    val preloading: Boolean?,
)
