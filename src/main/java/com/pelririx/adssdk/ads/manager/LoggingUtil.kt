/*
 * Writes the ad SDK's startup diagnostics to Logcat. It logs the active AdManagerConfig, the
 * consent state held by AppLovin and in the default shared preferences, and the IAB TCF values
 * stored there. Every line goes through printFormattedLog, which writes only while
 * AvAds.enableLogging is true, so all of this output can be turned off in one place. logConfig
 * prints the config in fixed sections and ends with the raw toString. logConsent builds a
 * ConsentLog through getConsentLog and then prints the TCF keys. getConsentLog is public on its
 * own and returns the consent snapshot without logging anything.
 */
package com.pelririx.adssdk.ads.manager

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log

import com.applovin.sdk.AppLovinPrivacySettings
import com.pelririx.adssdk.ads.manager.Constants.Companion.TCF_DEFAULT_INT_VALUE
import com.pelririx.adssdk.ads.model.ads.ADMOB_ADAPTIVE
import com.pelririx.adssdk.ads.model.ads.ADMOB_MREC
import com.pelririx.adssdk.ads.model.ads.ADMOB_NATIVE
import com.pelririx.adssdk.ads.model.ads.APPLOVIN_MREC
import com.pelririx.adssdk.ads.model.ads.APPLOVIN_NATIVE
import com.pelririx.adssdk.ads.model.ads.AdLoadingMode
import com.pelririx.adssdk.ads.model.ads.AdProvider
import com.pelririx.adssdk.ads.model.ads.GAM_ADAPTIVE
import com.pelririx.adssdk.ads.model.ads.GAM_MREC
import com.pelririx.adssdk.ads.model.ads.GAM_NATIVE
import com.pelririx.adssdk.ads.model.ads.Parallel
import com.pelririx.adssdk.ads.model.ads.Sequential
import com.pelririx.adssdk.ads.model.config.AdManagerConfig
import com.pelririx.adssdk.ads.model.logs.consent.ConsentLog

/**
 * AvAds.enableLogging is read on every call, so changing it affects the very next line. Output
 * uses the tag AVAds and is shaped as topic, format and message; for example ("Init", "TCF", "x")
 * logs "Init TCF - x".
 */
internal fun printFormattedLog(topic: String, format: String, msg: String) {
    if(AvAds.enableLogging){
        Log.d("AVAds", "$topic $format - $msg")
    }
}

/**
 * The AppLovin and GAM consent lines print before the TCF block. getConsentLog and the preference
 * reads run even when logging is off; only the Log.d calls are skipped.
 */
internal fun logConsent(context: Context){
    val consentLog = getConsentLog(context)
    printFormattedLog("Init","Applovin", "has DoNotSell  been set: ${consentLog.aplHasDoNotSellBeenSet} -- DoNotSell value: ${consentLog.aplDoNotSellValue} -- has UserConsent: ${consentLog.aplHasUserConsent} " )
    printFormattedLog("Init","GAM", "Consent: gad_rdp: ${consentLog.gadRdp} -- gad consent cookies: ${consentLog.gadConsentCookies}")
    printTcfLogs(context)
}

/**
 * Sections print in this order, and every section except the last ends with a divider line. The
 * last section prints the raw config and then the end marker.
 */
fun logConfig(config : AdManagerConfig) {
    printInitialConfigInfo(config)
    printAppLoadingInfo(config)
    printApplovinConfig(config)
    printGamConfig(config)
    printAdMobConfig(config)
    printInterstitialConfig(config)
    printAppOpenAdConfig(config)
    printConfigEndInfo(config)
}

private fun printInitialConfigInfo(config: AdManagerConfig) {
    // A null or blank note, such as "  ", prints as "Note: None". Any other note text is shown
    // unchanged.
    val blankNote = "Note: ${if (config.additionalNote.isNullOrBlank()) "None" else config.additionalNote}"

    printFormattedLog("Init", "Config", "******* Started with config ********")
    printFormattedLog("Init", "Config", "Sdk Version: 1.2.1.133-SNAPSHOT")
    printFormattedLog("Init", "Config", blankNote)
    printDividerLine()
}


private fun printAppLoadingInfo(config: AdManagerConfig) {
    // Modes and providers go through the name helpers at the end of the file, and a null provider
    // prints as "Null".
    printFormattedLog("Init", "Config", "Ad loading mode: ${getAdLoadingName(config.adLoadingMode)}")
    printFormattedLog("Init", "Config", "Primary Provider: ${getAdProviderName(config.primaryAdProvider)}")
    printFormattedLog("Init", "Config", "Secondary Provider: ${getAdProviderName(config.secondaryAdProvider)}")
    printFormattedLog("Init", "Config", "Preloading Enabled: ${config.preloadingEnabled} - Preload Amount: ${config.preloadAmount} - Fail Threshold: ${config.failThreshold}")
    printFormattedLog("Init", "Config", "Backfill delay: ${config.backFillDelay.backFillDelay} - Initial delay: ${config.backFillDelay.initialBackFillDelay}")
    printFormattedLog("Init", "Config", "Ads Started Muted: ${config.startMuted}")
    printDividerLine()
}

private fun printApplovinConfig(config: AdManagerConfig) {
    // When applovinConfig is null, the ?. call yields null and each template prints the text
    // "null". The GAM, AdMob and interstitial sections behave the same way for their own
    // sub-configs.
    printFormattedLog("Init", "Config", "Applovin SDK Key: ${config.applovinConfig?.applovinSdkKey}")
    printFormattedLog("Init", "Config", "Applovin NATIVE ad unit: ${config.applovinConfig?.nativeAdUnit}")
    printFormattedLog("Init", "Config", "Applovin MREC ad unit: ${config.applovinConfig?.mrecAdUnit}")
    printDividerLine()
}

private fun printGamConfig(config: AdManagerConfig) {
    printFormattedLog("Init", "Config", "GAM NATIVE ad unit: ${config.gamConfig?.nativeAdUnit}")
    printFormattedLog("Init", "Config", "GAM MREC ad unit: ${config.gamConfig?.mRECAdUnit}")
    printFormattedLog("Init", "Config", "GAM ADAPTIVE INLINE BANNER ad unit: ${config.gamConfig?.adaptiveInlineAdUnit}")
    printDividerLine()
}

private fun printAdMobConfig(config: AdManagerConfig) {
    printFormattedLog("Init", "Config", "AdMob NATIVE ad unit: ${config.adMobConfig?.nativeAdUnit}")
    printFormattedLog("Init", "Config", "AdMob MREC ad unit: ${config.adMobConfig?.adMobMrecAdUnit}")
    printFormattedLog("Init", "Config", "AdMob ADAPTIVE INLINE BANNER ad unit: ${config.adMobConfig?.adMobAdaptiveInlineAdUnit}")
    printFormattedLog("Init", "Config", "AdMob ADAPTIVE ANCHOR BANNER ad unit: ${config.adMobConfig?.adMobAdaptiveAnchorAdUnit}")
    printDividerLine()
}

private fun printInterstitialConfig(config: AdManagerConfig) {
    printFormattedLog("Init", "Config", "INTERSTITIAL preloading: ${config.interConfig?.preloading}")
    printFormattedLog("Init", "Config", "INTERSTITIAL Applovin ad unit: ${config.interConfig?.applovinAdUnit}")
    printFormattedLog("Init", "Config", "INTERSTITIAL GAM ad unit: ${config.interConfig?.gamAdUnit}")
    printDividerLine()
}

private fun printAppOpenAdConfig(config: AdManagerConfig) {
    printFormattedLog("Init", "Config", "AOA ad unit: ${config.appOpenAdAdUnit}")
    printDividerLine()
}

private fun printConfigEndInfo(config: AdManagerConfig) {
    // The full dump relies on AdManagerConfig's toString, so it shows only the fields that
    // toString includes.
    printFormattedLog("Init", "Config", "Raw config: $config")
    printFormattedLog("Init", "Config", "************ CONFIG END ************")
}

private fun printDividerLine() {
    printFormattedLog("Init", "Config", "--------------------------------")
}

private fun printTcfLogs(context: Context) {
    // getString and getInt throw ClassCastException when a key holds a value of another type. The
    // catch turns any such failure into a single log line, so the rest of startup logging carries
    // on.
    try {
        val sharedPref = getSharedPreferences(context)

        val tcString = sharedPref.getString("IABTCF_TCString", "Not set")
        val addtlConsent = sharedPref.getString("IABTCF_AddtlConsent", "Not set")

        // The TCF_DEFAULT_INT_VALUE and "Not set" defaults mark keys that are absent, so they can be
        // told apart from real stored values.
        val gdprApplies = sharedPref.getInt("IABTCF_gdprApplies", TCF_DEFAULT_INT_VALUE)
        val purposeOneTreatment = sharedPref.getInt("IABTCF_PurposeOneTreatment", TCF_DEFAULT_INT_VALUE)
        val vendorConsents = sharedPref.getString("IABTCF_VendorConsents", "Not set")
        val vendorLegitimateInterests = sharedPref.getString("IABTCF_VendorLegitimateInterests", "Not set")
        val purposeConsents = sharedPref.getString("IABTCF_PurposeConsents", "Not set")
        val purposeLegitimateInterests = sharedPref.getString("IABTCF_PurposeLegitimateInterests", "Not set")

        printFormattedLog("Init",
            format = "TCF",
            msg = "Gdpr applies: ${gdprApplies} -- purpose treatment: ${purposeOneTreatment} -- vendor consent: ${vendorConsents}  -- legitimate interest: ${vendorLegitimateInterests}  -- purpose consent: ${purposeConsents}  --  purpose legitimate interest: ${purposeLegitimateInterests}"
            )
        printFormattedLog("Init",format =  "TCF", msg =  "TcfString: $tcString")
        printFormattedLog("Init", format =  "TCF", msg =  "Tcf Additional Consent: $addtlConsent")
    } catch (e: Exception) {
        printFormattedLog("Init", format =  "TCF", msg =  "Tcf Could not print Tcf String with error: $e")
    }

}

fun getConsentLog(context : Context) : ConsentLog {
    val sharedPref = getSharedPreferences(context)

    // contains is checked first, so a missing key becomes null in the ConsentLog rather than the
    // getInt fallback. There is no catch here, so a ClassCastException from getInt reaches the
    // caller, including logConsent. The three AppLovin values come from AppLovinPrivacySettings,
    // not from the preferences file.
    return ConsentLog(
        gadRdp = if (sharedPref.contains("gad_rdp")) sharedPref.getInt("gad_rdp", -999) else null,
        gadConsentCookies = if (sharedPref.contains("gad_has_consent_for_cookies")) sharedPref.getInt("gad_has_consent_for_cookies", -99) else null,
        aplHasDoNotSellBeenSet = AppLovinPrivacySettings.isDoNotSellSet(context),
        aplDoNotSellValue = AppLovinPrivacySettings.isDoNotSell(context),
        aplHasUserConsent = AppLovinPrivacySettings.hasUserConsent(context)
    )
}

/**
 * The TCF block and getConsentLog both read the app's default preferences, which is the file where
 * the IAB TCF standard has CMPs store the IABTCF_ keys.
 */
private fun getSharedPreferences(context: Context): SharedPreferences {
    return PreferenceManager.getDefaultSharedPreferences(context)
}

private fun getAdProviderName(data : AdProvider?) : String {
    // This when is an expression with no else branch, so the compiler requires a branch for every
    // AdProvider case. A new provider type will not compile until it has a name here.
    return when (data) {
        ADMOB_NATIVE ->  "AdMob NATIVE"
        ADMOB_ADAPTIVE -> "AdMob ADAPTIVE INLINE BANNER"
        ADMOB_MREC -> "AdMob MREC"
        APPLOVIN_MREC -> "Applovin MREC"
        APPLOVIN_NATIVE -> "Applovin NATIVE"
        GAM_MREC -> "GAM MREC"
        GAM_NATIVE -> "GAM NATIVE"
        GAM_ADAPTIVE -> "GAM ADAPTIVE INLINE BANNER"
        null -> "Null"
    }
}

private fun getAdLoadingName(data : AdLoadingMode) : String {
    // This when is exhaustive in the same way, so any new AdLoadingMode needs its own branch.
    return when (data) {
        Parallel ->  "Parallel"
        Sequential -> "Sequential"
    }
}
