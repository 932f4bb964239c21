/*
 * Configures and starts the AppLovin SDK with MAX mediation, applying settings and privacy flags
 * before initialize runs; initialization is skipped if the instance already reports itself
 * initialized.
 */
package com.pelririx.adssdk.ads.manager

import android.content.Context
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.pelririx.adssdk.ads.model.config.AdManagerConfig

fun initApplovin(context: Context, sdkKey: String, config: AdManagerConfig) {
    val initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, context)
            .setMediationProvider("max")
            .build()
    val settings = AppLovinSdk.getInstance(context).settings
    //Apply ad manager config in settings
    settings.apply {
        isMuted = config.startMuted
        isVerboseLogging = config.enableLogging
        // Turns off auto-retry for MREC, banner and native ads, passed as one comma-separated
        // string of format labels.
        setExtraParameter("disable_auto_retry_ad_formats", "${MaxAdFormat.MREC.label},${MaxAdFormat.BANNER.label},${MaxAdFormat.NATIVE.label}")
        // Skipped when either the inter config or its AppLovin ad unit is null.
        config.interConfig?.applovinAdUnit?.let {
            setExtraParameter("disable_b2b_ad_unit_ids", it)
        }
    }
    // Do-not-sell is written only when no value exists yet, so an earlier stored choice is kept.
    if (!AppLovinPrivacySettings.isDoNotSellSet(context)) {
        printFormattedLog("Init", "Applovin", "Do not sell have not been set - setting it to false")
        AppLovinPrivacySettings.setDoNotSell(false, context)
    }
    AppLovinPrivacySettings.setHasUserConsent(getHasUserConsented(context), context)
    if (!AppLovinSdk.getInstance(context).isInitialized) AppLovinSdk.getInstance(context).initialize(initConfig) {
        printFormattedLog("Init", "Applovin", "Init Done")
    }
}

private fun getHasUserConsented(context: Context) : Boolean {
    // A missing preference counts as consent given.
    return context.getSharedPreferences("prefConsent", Context.MODE_PRIVATE)
            .getBoolean("prefConsentValue", true)
}
