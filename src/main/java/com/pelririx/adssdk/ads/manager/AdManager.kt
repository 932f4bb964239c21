/*
 * Loads, holds and hands out ads from AppLovin MAX and Google Mobile Ads (GAM and AdMob units),
 * and publishes its state through LiveData. Native-style ads (native and MREC) come from a
 * configured primary provider and a secondary backfill provider. Which of the two is loaded
 * depends on Parallel or Sequential mode, the preload amount and per-format failure counts;
 * reaching the fail threshold switches preloading off for that SDK. Every load callback goes
 * through storeAd, which adds the ad to a shared list, publishes it and starts the next fill,
 * while the get methods remove what they return and refill. Interstitials, banners and app-open
 * ads use their own paths and loading flags. Consent and privacy values are read from and written
 * to shared preferences and passed to the SDKs at start-up.
 */
package com.pelririx.adssdk.ads.manager

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.applovin.sdk.AppLovinSdkUtils
import com.pelririx.adssdk.ads.model.AdManagerCallbacks
import com.pelririx.adssdk.ads.model.PreloadingState
import com.pelririx.adssdk.ads.model.ads.ADMOB_NATIVE
import com.pelririx.adssdk.ads.model.ads.APPLOVIN_MREC
import com.pelririx.adssdk.ads.model.ads.APPLOVIN_NATIVE
import com.pelririx.adssdk.ads.model.ads.AdInterstitialState
import com.pelririx.adssdk.ads.model.ads.AdLoadFailCounter
import com.pelririx.adssdk.ads.model.ads.AdLoadingMode
import com.pelririx.adssdk.ads.model.ads.AdLoadingState
import com.pelririx.adssdk.ads.model.ads.AdMobAppOpenAdModel
import com.pelririx.adssdk.ads.model.ads.AdMobBannerAdModel
import com.pelririx.adssdk.ads.model.ads.AdMobNativeAdModel
import com.pelririx.adssdk.ads.model.ads.AdModel
import com.pelririx.adssdk.ads.model.ads.AdProvider
import com.pelririx.adssdk.ads.model.ads.AppOpenAdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinBannerAdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinInterstitialAdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinMrecAdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinNativeAdModel
import com.pelririx.adssdk.ads.model.ads.GAM_MREC
import com.pelririx.adssdk.ads.model.ads.GAM_NATIVE
import com.pelririx.adssdk.ads.model.ads.GamBannerAdModel
import com.pelririx.adssdk.ads.model.ads.GamMrecAdModel
import com.pelririx.adssdk.ads.model.ads.GamNativeAdModel
import com.pelririx.adssdk.ads.model.ads.NativeAdModel
import com.pelririx.adssdk.ads.model.ads.NoAdAvailable
import com.pelririx.adssdk.ads.model.ads.Parallel
import com.pelririx.adssdk.ads.model.ads.RenderAdSize
import com.pelririx.adssdk.ads.model.ads.Sequential
import com.pelririx.adssdk.ads.model.ads.secondsSinceAdWasLoaded
import com.pelririx.adssdk.ads.model.config.AdInfo
import com.pelririx.adssdk.ads.model.config.AdManagerConfig
import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.pelririx.adssdk.ads.model.logs.adfailed.providers.ApplovinAdFailedLog
import com.pelririx.adssdk.ads.model.logs.adfailed.providers.GamAdFailedLog
import com.pelririx.adssdk.ads.model.logs.adshown.AdMobAdLog
import com.pelririx.adssdk.ads.model.logs.adshown.ApplovinAdLog
import com.pelririx.adssdk.ads.model.logs.adshown.GamAdLog
import com.pelririx.adssdk.ads.model.logs.consent.ConsentLog
import com.pelririx.adssdk.ads.rendering.renderNativeAd
import com.facebook.ads.AdSettings
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

/**
 * Each instance sets up the SDKs from its init block and keeps every loaded ad, except the two
 * interstitials, in adList until a get method hands it out or destroyAd releases it. Callers
 * observe interstitialAdState, isAdManagerLoading, preloadingAdsState and the LiveData returned by
 * getAdList.
 */
class AdManager(
    private val context: Context,
    val config: AdManagerConfig,
    private val callbacks: AdManagerCallbacks
) {

    companion object {
        /**
         * Log tag used by printFormattedLog for every debug line.
         */
        const val TAG = "AVAds"

        /**
         * Upper bound applied to config.preloadAmount when preloadAmount is computed below.
         */
        private const val MAX_PRELOAD_AMOUNT = 3
        const val AD_PROVIDER_APPLOVIN = "Applovin"
        const val AD_PROVIDER_GAM = "GAM"
        const val AD_PROVIDER_ADMOB = "AdMob"

        private const val ADS_NO_CONFIG = "No config"
        /**
         * Message carried by each NoAdAvailable this class returns from its get methods.
         */
        private const val ADS_NOT_LOADED = "No ads loaded"

        /**
         * Separate private preferences file for the user consent flag. It is distinct from the
         * default preferences that hold gad_rdp and the TCF keys.
         */
        private const val CONSENT_SHARED_PREF = "prefConsent"
        private const val CONSENT_VALUE = "prefConsentValue"

        private const val AD_FORMAT_NATIVE = "NATIVE"
        private const val AD_FORMAT_BANNER = "BANNER"
        private const val AD_FORMAT_MREC = "MREC"
        private const val AD_FORMAT_INTERSTITIAL = "INTERSTITIAL"
        private const val AD_FORMAT_APP_OPEN_AD = "AOA"

        // Seconds after which a loaded GAM ad is treated as expired
        private const val GAM_EXPIRATION_TIME = 3300L


        /**
         * Keys read from the default shared preferences by printTcfLogs; their values are only
         * logged here and are not passed to any SDK by this class.
         */
        private const val TCF_PURPOSE_LEGITIMATE_INTEREST = "IABTCF_PurposeLegitimateInterests"
        private const val TCF_PURPOSE_CONSENT = "IABTCF_PurposeConsents"
        private const val TCF_VENDOR_LEGITIMATE_INTEREST = "IABTCF_VendorLegitimateInterests"
        private const val TCF_VENDOR_CONSENTS = "IABTCF_VendorConsents"
        private const val TCF_PURPOSE_ONE_TREATMENT = "IABTCF_PurposeOneTreatment"
        private const val TCF_ADDITIONAL_CONSENT = "IABTCF_AddtlConsent"
        private const val TCF_GDPR_APPLIES = "IABTCF_gdprApplies"
        private const val TCF_CONSENT = "IABTCF_TCString"
        /**
         * Defaults returned when a key is absent, so a log line showing "Not set" or -9999 means
         * no value was stored under that key.
         */
        private const val TCF_DEFAULT_VALUE = "Not set"
        private const val TCF_DEFAULT_INT_VALUE = -9999

        /**
         * Labels printed as the first two fields of each log line by printFormattedLog, alongside
         * the provider and format names.
         */
        private const val TOPIC_SETTINGS = "Settings"
        private const val TOPIC_DEFAULT = "Default"
        private const val TOPIC_AD = "Ads"
        private const val TOPIC_INIT = "Init"
        private const val TOPIC_TCF = "TCF"
        private const val TOPIC_BACKFILL = "Backfill"
        private const val TOPIC_CONFIG = "Config"


    }

    /**
     * Computed getters that read config on every access instead of caching the provider once.
     */
    private val primaryNativeAdProvider get() = config.primaryAdProvider
    private val backFillNativeAdProvider get() = config.secondaryAdProvider
    /**
     * Caps the preload target at MAX_PRELOAD_AMOUNT: 5 becomes 3, and 2 stays 2. With 0 or less,
     * shouldPreloadNativeAds is never true, so a primary ad is only requested when no ad of that
     * type is held.
     */
    private val preloadAmount: Int =
        if (config.preloadAmount < MAX_PRELOAD_AMOUNT) config.preloadAmount else MAX_PRELOAD_AMOUNT

    /**
     * Default preferences, where gad_rdp is written by setDoNotSellMyData and the TCF keys are
     * read for logging.
     */
    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Created by initApplovinNative only when a non-blank native ad unit is configured. While it
     * is null, loadApplovinNativeTemplateAd returns at once and renderCustomTemplate does nothing.
     */
    private var nativeAdLoader: MaxNativeAdLoader? = null
    /**
     * Created in createApplovinInterAdLoader and stays null when no AppLovin interstitial unit is
     * configured.
     */
    private var applovinInterstitialAd: MaxInterstitialAd? = null
    /**
     * Holds the last GAM interstitial loaded as fallback until showInterstitialAd shows it or
     * destroyAdsManager clears it.
     */
    private var gamInterstitialAd: AdManagerInterstitialAd? = null

    /**
     * Immutable snapshot replaced through copy() on each change and then posted. Its single
     * isLoading flag is shared by the AppLovin load and the GAM fallback load.
     */
    private var _interstitialState = AdInterstitialState(
        preloadingEnabled = config.interConfig?.preloading ?: false,
    )

    /**
     * Per-format in-flight flags. canLoadAd and the native and MREC loaders check them so that at
     * most one request per format runs; banner loads only set and clear theirs.
     */
    private var _adLoadingState = AdLoadingState()

    /**
     * Updated with postValue, so changes made from SDK callbacks on any thread are delivered to
     * observers on the main thread.
     */
    val interstitialAdState = MutableLiveData(_interstitialState)

    /**
     * Pool of loaded ads not yet handed out. The getters take the first entry of the wanted type,
     * so ads of one type leave in the order they were stored.
     */
    private val adList = mutableListOf<AdModel>()

    /**
     * True until the first AppLovin native load succeeds or fails. delayedUpdateAdList uses it to
     * choose initialBackFillDelay over backFillDelay.
     */
    private var firstApplovinLoad = true

    /**
     * Failure counts per provider format, compared with config.failThreshold. A successful load
     * does not reset them; only switching preloading back on does.
     */
    private var adLoadFailCounter = AdLoadFailCounter()

    /**
     * All flags start true and are overwritten in init by
     * setNativeAdPreloading(config.preloadingEnabled) before any ad load is attempted.
     */
    private var _preloadingAdState = PreloadingState(
        true,
        true,
        true
    )

    /**
     * Published copy of adList, updated only through updateAdList and handed to callers by
     * getAdList.
     */
    private val adModelList: MutableLiveData<List<AdModel>> by lazy { MutableLiveData<List<AdModel>>() }

    val isAdManagerLoading = MutableLiveData(_adLoadingState)

    val preloadingAdsState = MutableLiveData(_preloadingAdState)

    /**
     * Its initializer runs before the init block below, because Kotlin runs property initializers
     * and init blocks in declaration order. The init block's logging therefore already sees the
     * configured value.
     */
    private var enableLogging: Boolean = config.enableLogging

    /**
     * True once the primary format has reached failThreshold failures, or when no primary provider
     * is set. Example with failThreshold 2: two GAM native failures give counter 2 >= 2, so
     * Sequential mode switches to backfill.
     */
    private fun hasPrimaryAdProviderFailedLoad(): Boolean {
        return when (primaryNativeAdProvider) {
            APPLOVIN_NATIVE -> adLoadFailCounter.applovinNativeFailedLoadCounter >= config.failThreshold
            APPLOVIN_MREC -> adLoadFailCounter.applovinMrecFailedLoadCounter >= config.failThreshold
            GAM_NATIVE -> adLoadFailCounter.gamNativeFailedLoadCounter >= config.failThreshold
            GAM_MREC -> adLoadFailCounter.gamMrecFailedLoadCounter >= config.failThreshold
            ADMOB_NATIVE -> adLoadFailCounter.adMobNativeFailedLoadCounter >= config.failThreshold
            null -> true
        }
    }

    /**
     * Same test for the backfill provider. In Sequential mode, handleNativeLoadFailed skips the
     * direct backfill load when this returns true.
     */
    private fun hasSecondaryAdProviderFailedLoad(): Boolean {
        return when (backFillNativeAdProvider) {
            APPLOVIN_NATIVE -> adLoadFailCounter.applovinNativeFailedLoadCounter >= config.failThreshold
            APPLOVIN_MREC -> adLoadFailCounter.applovinMrecFailedLoadCounter >= config.failThreshold
            GAM_NATIVE -> adLoadFailCounter.gamNativeFailedLoadCounter >= config.failThreshold
            GAM_MREC -> adLoadFailCounter.gamMrecFailedLoadCounter >= config.failThreshold
            ADMOB_NATIVE -> adLoadFailCounter.adMobNativeFailedLoadCounter >= config.failThreshold
            null -> true
        }
    }

    /**
     * The calls run in a fixed order. Preloading flags are set before anything loads. The AppLovin
     * SDK settings are applied before the interstitial loader is created. Google Mobile Ads starts
     * last, and its callback runs another fill.
     */
    init {

        printFormattedLog(TOPIC_INIT, TOPIC_DEFAULT, "AVAds Initialization started")


        // When preloading is enabled, this resets all fail counters and runs a first fill. An
        // AppLovin native provider does nothing here yet, because nativeAdLoader is still null.
        setNativeAdPreloading(config.preloadingEnabled)
        // Initializes AppLovin and creates the native loader. The loader's setup ends with a fill
        // that can now request AppLovin native ads.
        setupApplovin()
        initInterstitials()
        // Returns at once unless an AdMob or GAM config exists. Otherwise the fill for Google
        // formats runs again from the initialization callback.
        initGoogleAds()
        logConsent()
        logConfig()
    }

    /**
     * Writes each config field to the debug log, one per line. Because every line goes through
     * printFormattedLog, nothing appears unless logging is on.
     */
    private fun logConfig() {

        printFormattedLog(TOPIC_INIT, TOPIC_CONFIG, "******* Started with config ********")

        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "Sdk Version: 1.0.7.96-SNAPSHOT"
        )

        // A null or blank note is printed as "None".
        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "Note: ${if (config.additionalNote.isNullOrBlank()) "None" else config.additionalNote}"
        )
        printFormattedLog(TOPIC_INIT, TOPIC_CONFIG, "--------------------------------")

        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "Ad loading mode: ${getAdLoadingName(config.adLoadingMode)}"
        )

        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "Primary Provider: ${getAdProviderName(config.primaryAdProvider)}"
        )
        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "Secondary Provider: ${getAdProviderName(config.secondaryAdProvider)}"
        )

        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "Preloading Enabled: ${config.preloadingEnabled} - Preload Amount: ${config.preloadAmount} - Fail Threshold: ${config.failThreshold}"
        )
        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "Backfill delay: ${config.backFillDelay.backFillDelay} - Initial delay: ${config.backFillDelay.initialBackFillDelay}"
        )

        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "Ads Started Muted: ${config.startMuted}"
        )

        printFormattedLog(TOPIC_INIT, TOPIC_CONFIG, "--------------------------------")
        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "Applovin SDK Key: ${config.applovinConfig?.applovinSdkKey}"
        )
        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "Applovin NATIVE ad unit: ${config.applovinConfig?.nativeAdUnit}"
        )

        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "Applovin MREC ad unit: ${config.applovinConfig?.mrecAdUnit}"
        )

        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "Applovin BANNER ad unit: ${config.applovinConfig?.bannerAdUnit}"
        )

        printFormattedLog(TOPIC_INIT, TOPIC_CONFIG, "--------------------------------")
        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "GAM NATIVE ad unit: ${config.gamConfig?.nativeAdUnit}"
        )

        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "GAM MREC ad unit: ${config.gamConfig?.MRECAdUnit}"
        )

        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "GAM BANNER ad unit: ${config.gamConfig?.bannerAdUnit}"
        )


        printFormattedLog(TOPIC_INIT, TOPIC_CONFIG, "--------------------------------")
        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "AdMob NATIVE ad unit: ${config.adMobConfig?.nativeAdUnit}"
        )

        printFormattedLog(
            TOPIC_INIT,
            TOPIC_CONFIG,
            "AdMob BANNER ad unit: ${config.adMobConfig?.adMobBannerAdUnit}"
        )

        printFormattedLog(TOPIC_INIT, TOPIC_CONFIG, "--------------------------------")
        printFormattedLog(TOPIC_INIT, TOPIC_CONFIG, "INTERSTITIAL preloading: ${config.interConfig?.preloading}")
        printFormattedLog(TOPIC_INIT, TOPIC_CONFIG, "INTERSTITIAL Applovin ad unit: ${config.interConfig?.applovinAdUnit}")
        printFormattedLog(TOPIC_INIT, TOPIC_CONFIG, "INTERSTITIAL GAM ad unit: ${config.interConfig?.gamAdUnit}")

        printFormattedLog(TOPIC_INIT, TOPIC_CONFIG, "--------------------------------")
        printFormattedLog(TOPIC_INIT, TOPIC_CONFIG, "AOA ad unit: ${config.appOpenAdAdUnit}")
        printFormattedLog(TOPIC_INIT, TOPIC_CONFIG, "Raw config: $config")

        printFormattedLog(TOPIC_INIT, TOPIC_CONFIG, "************ CONFIG END ************")
    }

    /**
     * An exhaustive when with a null branch. Adding an AdProvider type stops this from compiling
     * until a label is added here, and the same holds for the other exhaustive when blocks over
     * AdProvider and AdLoadingMode.
     */
    private fun getAdProviderName(data: AdProvider?): String {
        return when (data) {
            ADMOB_NATIVE -> "AdMob NATIVE"
            APPLOVIN_MREC -> "Applovin MREC"
            APPLOVIN_NATIVE -> "Applovin NATIVE"
            GAM_MREC -> "GAM MREC"
            GAM_NATIVE -> "GAM NATIVE"
            null -> "Null"
        }
    }


    private fun getAdLoadingName(data: AdLoadingMode): String {
        return when (data) {
            Parallel -> "Parallel"
            Sequential -> "Sequential"
        }
    }

    /**
     * Logs, at start-up, the AppLovin privacy flags, the stored gad_rdp value and the TCF
     * preference values.
     */
    private fun logConsent() {

        val data = getConsentLog()

        printFormattedLog(
            TOPIC_INIT, AD_PROVIDER_APPLOVIN,
            "has DoNotSell  been set: " + data.aplHasDoNotSellBeenSet
                    + " -- DoNotSell value: " + data.aplDoNotSellValue
                    + " -- has UserConsent: " + data.aplHasUserConsent + " "
        )

        printFormattedLog(
            TOPIC_INIT, AD_PROVIDER_GAM,
            "Consent: gad_rdp: " + data.gadRdp
        )

        printTcfLogs()

    }

    /**
     * Snapshot of the privacy state for callers. gadRdp is null when the key is absent and
     * otherwise holds the stored int, which is 1 after setDoNotSellMyData(true). The contains
     * check means the -999 default is not returned in practice.
     */
    fun getConsentLog(): ConsentLog {

        val gadRdp = if (sharedPreferences.contains("gad_rdp")) sharedPreferences.getInt(
            "gad_rdp",
            -999
        ) else null

        return ConsentLog(
            gadRdp = gadRdp,
            AppLovinPrivacySettings.isDoNotSellSet(context),
            AppLovinPrivacySettings.isDoNotSell(context),
            AppLovinPrivacySettings.hasUserConsent(context)
        )
    }


    private fun printTcfLogs() {
        // SharedPreferences getters throw ClassCastException when a key holds another type. The
        // catch turns any such failure into one error line and skips the remaining TCF output.
        try {

            val tcfString = sharedPreferences.getString(TCF_CONSENT, TCF_DEFAULT_VALUE)
            val tcfAdditionalString =
                sharedPreferences.getString(TCF_ADDITIONAL_CONSENT, TCF_DEFAULT_VALUE)

            val gdprApplies = sharedPreferences.getInt(
                TCF_GDPR_APPLIES,
                TCF_DEFAULT_INT_VALUE
            )

            val purposeTreatment = sharedPreferences.getInt(
                TCF_PURPOSE_ONE_TREATMENT,
                TCF_DEFAULT_INT_VALUE
            )

            val vendorConsent =
                sharedPreferences.getString(
                    TCF_VENDOR_CONSENTS,
                    TCF_DEFAULT_VALUE
                )

            val legitimateInterest =
                sharedPreferences.getString(
                    TCF_VENDOR_LEGITIMATE_INTEREST,
                    TCF_DEFAULT_VALUE
                )

            val purposeConsent =
                sharedPreferences.getString(
                    TCF_PURPOSE_CONSENT,
                    TCF_DEFAULT_VALUE
                )

            val purposeLegitimateInterest =
                sharedPreferences.getString(
                    TCF_PURPOSE_LEGITIMATE_INTEREST,
                    TCF_DEFAULT_VALUE
                )

            printFormattedLog(
                TOPIC_INIT, TOPIC_TCF,
                "Gdpr applies: " + gdprApplies
                        + " -- purpose treatment: " + purposeTreatment
                        + " -- vendor consent: "
                        + vendorConsent + "  -- legitimate interest: "
                        + legitimateInterest + "  -- purpose consent: "
                        + purposeConsent + "  --  purpose legitimate interest: " + purposeLegitimateInterest
            )

            printFormattedLog(TOPIC_INIT, TOPIC_TCF, "TcfString: $tcfString")
            printFormattedLog(TOPIC_INIT, TOPIC_TCF, "Tcf Additional Consent: $tcfAdditionalString")

        } catch (e: Exception) {
            printFormattedLog(TOPIC_INIT, TOPIC_TCF, "Tcf Could not print Tcf String with error: $e")
        }
    }


    /**
     * SDK initialization needs a non-blank key, and the native loader needs a non-blank native
     * unit. The two checks are independent of each other.
     */
    private fun setupApplovin() {
        if (config.applovinConfig?.applovinSdkKey.isNullOrBlank().not()) {
            // The non-null assertion is covered by the non-blank check on the line above.
            initApplovin(context, config.applovinConfig?.applovinSdkKey!!)
        }

        if (config.applovinConfig?.nativeAdUnit.isNullOrBlank().not()) {
            initApplovinNative()
        }
    }

    /**
     * Switches both this class's debug log and AppLovin verbose logging at runtime; the
     * constructor uses config.enableLogging for both.
     */
    fun enableLogging(enable: Boolean) {
        this.enableLogging = enable
        AppLovinSdk.getInstance(context).settings.isVerboseLogging = enable
    }

    fun showApplovinMediationDebugger() {
        AppLovinSdk.getInstance(context).showMediationDebugger()
    }

    fun showApplovinCreativeDebugger() {
        AppLovinSdk.getInstance(context).showCreativeDebugger()
    }

    /**
     * Records the choice in three places: AppLovin privacy settings, gad_rdp in the default
     * preferences (1 when true, removed when false), and the Facebook AdSettings data processing
     * options (cleared with an empty array when false). Ads already loaded are left as they are.
     */
    fun setDoNotSellMyData(doNotSell: Boolean) {
        AppLovinPrivacySettings.setDoNotSell(doNotSell, context)
        if (doNotSell) sharedPreferences.edit().putInt("gad_rdp", 1).apply()
        else sharedPreferences.edit().remove("gad_rdp").apply()
        if (doNotSell) {
            AdSettings.setDataProcessingOptions(arrayOf("LDU"), 0, 0)
        } else {
            AdSettings.setDataProcessingOptions(arrayOf())
        }
        printFormattedLog(
            TOPIC_DEFAULT,
            TOPIC_SETTINGS,
            "SetDoNotSellMyData has been set with: $doNotSell"
        )
    }

    /************************************************** LOGS **********************************************/

    private fun printFormattedLog(topic: String, format: String, msg: String) {
        // Single output point for logging; with enableLogging false no line is written.
        if (enableLogging) Log.d(TAG, "$topic $format - $msg")
    }

    /************************************************** INTERSTITIALS **********************************************/

    private fun createApplovinInterAdLoader(adUnit: String?) {
        // Returns before creating anything, so applovinInterstitialAd stays null and isInitialized
        // stays false.
        if (adUnit.isNullOrBlank()) {
            printFormattedLog(AD_PROVIDER_APPLOVIN, "INTERSTITIAL", "Not loading. Ad-unit is null or blank")
            return
        }

        applovinInterstitialAd = MaxInterstitialAd(adUnit, context)
        applovinInterstitialAd?.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                printFormattedLog(AD_PROVIDER_APPLOVIN, "INTERSTITIAL", "onAdLoaded with " + adUnit + " - creativeId " + ad.creativeId)
                // Sets ready and clears loading in one state change, so observers do not see a
                // loaded-but-still-loading state.
                setInterstitialReady(isReady = true, isLoading = false)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                printFormattedLog(AD_PROVIDER_APPLOVIN, "INTERSTITIAL", "onAdDisplayed" + " - creativeId " + ad.creativeId)
            }

            override fun onAdHidden(ad: MaxAd) {
                printFormattedLog(AD_PROVIDER_APPLOVIN, "INTERSTITIAL", "onAdHidden" + " - creativeId " + ad.creativeId)
                // A hidden ad cannot be shown again, so ready is cleared. preloadInterstitialAd
                // then requests the next ad only if preloading is enabled.
                _interstitialState = _interstitialState.copy(
                    isReady = false
                )
                interstitialAdState.postValue(_interstitialState)
                preloadInterstitialAd()
            }

            override fun onAdClicked(ad: MaxAd) {
                printFormattedLog(AD_PROVIDER_APPLOVIN, "INTERSTITIAL", "onAdClicked" + " - creativeId " + ad.creativeId)
                callbacks.onAdClicked(AdClickedLog.ApplovinInterClicked(adUnit))
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_INTERSTITIAL, "onAdLoadFailed with adUnit: $adUnit")
                // Loading is cleared first. loadGamInterstitialAd sets it again when a GAM unit
                // exists, so the sequence is loading true, then false, then true during the
                // fallback.
                setInterstitialLoadingState(false)
                callbacks.onAdFailedToLoad(
                    AdFailedLoadLog(
                        AD_PROVIDER_APPLOVIN,
                        adUnit,
                        AD_FORMAT_INTERSTITIAL,
                        ApplovinAdFailedLog(
                            error
                        )
                    )
                )
                // Each AppLovin interstitial failure starts one GAM interstitial load. That load
                // returns immediately when no GAM interstitial unit is configured.
                loadGamInterstitialAd(context)
            }

            // A display failure only clears ready. No new load starts here, so a reload waits for
            // the next call to loadApplovinInterstitialAd or setInterstitialsPreloading(true).
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                _interstitialState = _interstitialState.copy(
                    isReady = false
                )
                interstitialAdState.postValue(_interstitialState)
                printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_INTERSTITIAL, "onAdDisplayFailed")
            }
        })

        // Each paid impression is forwarded to callbacks, tagged with provider, ad unit and the
        // INTERSTITIAL format.
        applovinInterstitialAd?.setRevenueListener { ad ->
            printFormattedLog(
                AD_PROVIDER_APPLOVIN, AD_FORMAT_INTERSTITIAL,
                "onRevenue paid for creativeId: " + ad.creativeId + " -- network: " + ad.networkName
            )
            callbacks.onAdRevenuePaid(ApplovinAdLog(ad, AD_PROVIDER_APPLOVIN, adUnit, AD_FORMAT_INTERSTITIAL))
        }

        // Marks the interstitial as initialized, then preloads. The first request goes out only
        // when config.interConfig.preloading is true.
        _interstitialState = _interstitialState.copy(
            isInitialized = true
        )
        interstitialAdState.postValue(_interstitialState)
        preloadInterstitialAd()
    }

    /**
     * Loads a GAM interstitial with an empty request. Unlike loadApplovinInterstitialAd, it does
     * not check isLoading first. A successful load replaces gamInterstitialAd and marks the state
     * ready.
     */
    private fun loadGamInterstitialAd(context: Context) {
        // Without a GAM interstitial unit it returns before touching isLoading, so the flag stays
        // false as the AppLovin failure left it.
        val adUnit = config.interConfig?.gamAdUnit ?: return
        val adRequest = AdManagerAdRequest.Builder().build()

        setInterstitialLoadingState(true)
        AdManagerInterstitialAd.load(context, adUnit, adRequest,
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    printFormattedLog(AD_PROVIDER_GAM, AD_FORMAT_INTERSTITIAL, "onAdFailedToLoad with adUnit: $adUnit")
                    gamInterstitialAd = null
                    callbacks.onAdFailedToLoad(
                        AdFailedLoadLog(
                            AD_PROVIDER_GAM,
                            adUnit,
                            AD_FORMAT_INTERSTITIAL,
                            GamAdFailedLog(
                                adError
                            )
                        )
                    )
                    setInterstitialLoadingState(false)
                }

                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    printFormattedLog(AD_PROVIDER_GAM, AD_FORMAT_INTERSTITIAL, "onAdLoaded with adUnit: $adUnit")
                    // The paid-event listener is attached before the ad is kept, so revenue from
                    // showing it reaches onAdRevenuePaid with the GAM interstitial tags.
                    interstitialAd.onPaidEventListener = OnPaidEventListener { revenue ->
                        printFormattedLog(
                            AD_PROVIDER_GAM,
                            AD_FORMAT_INTERSTITIAL,
                            "onAdRevenue with adUnit: $adUnit"
                        )
                        callbacks.onAdRevenuePaid(
                            GamAdLog(
                                adUnit,
                                AD_PROVIDER_GAM,
                                AD_FORMAT_INTERSTITIAL,
                                revenue,
                                adManagerAdRef = null
                            )
                        )
                    }
                    gamInterstitialAd = interstitialAd
                    setInterstitialReady(true, false)
                }
            })
    }

    private fun initInterstitials() {
        createApplovinInterAdLoader(config.interConfig?.applovinAdUnit)
    }

    /**
     * Guarded by the shared isLoading flag, so a request is skipped while a GAM fallback load is
     * still running. The flag is set after loadAd is issued and is cleared only by a load or
     * failure callback.
     */
    fun loadApplovinInterstitialAd() {
        if (_interstitialState.isLoading.not()) {
            printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_INTERSTITIAL, "Loading started")
            applovinInterstitialAd?.loadAd()
            callbacks.onAdLoadStarted(AD_PROVIDER_APPLOVIN, AD_FORMAT_INTERSTITIAL)
            setInterstitialLoadingState(true)
        } else {
            printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_INTERSTITIAL, "Loading skipped, already loading.")
        }
    }


    private fun setInterstitialLoadingState(loading: Boolean) {
        _interstitialState = _interstitialState.copy(
            isLoading = loading
        )
        interstitialAdState.postValue(_interstitialState)
    }

    private fun setInterstitialReady(isReady: Boolean, isLoading: Boolean) {
        _interstitialState = _interstitialState.copy(
            isLoading = isLoading,
            isReady = isReady
        )
        interstitialAdState.postValue(_interstitialState)
    }


    /**
     * Reads the flag from the current state, so setInterstitialsPreloading changes take effect on
     * the next hidden or shown ad.
     */
    private fun preloadInterstitialAd() {
        if (_interstitialState.preloadingEnabled) loadApplovinInterstitialAd()
    }

    /**
     * Uses the MAX ad's own isReady; false when no AppLovin interstitial exists.
     */
    private fun isApplovinInterstitialAdAvailable(): Boolean {
        return applovinInterstitialAd?.isReady ?: false
    }

    /**
     * Prefers a ready AppLovin ad, then a held GAM ad, and otherwise only logs. After an AppLovin
     * show, ready is cleared in onAdHidden or onAdDisplayFailed, while the GAM branch clears it
     * immediately after calling show.
     */
    fun showInterstitialAd(activity: Activity) {

        if (this.isApplovinInterstitialAdAvailable()) {
            printFormattedLog(
                AD_PROVIDER_APPLOVIN,
                AD_FORMAT_INTERSTITIAL,
                "showing with adUnit: ${applovinInterstitialAd?.adUnitId} -- inter: $applovinInterstitialAd"
            )
            applovinInterstitialAd?.showAd(activity)
        } else if (gamInterstitialAd != null) {
            printFormattedLog(
                AD_PROVIDER_GAM, AD_FORMAT_INTERSTITIAL, "showing with adUnit: " +
                        gamInterstitialAd?.adUnitId + " -- inter: " + gamInterstitialAd
            )
            gamInterstitialAd?.show(activity)
            // The shown GAM ad is used up: it is dropped and the next interstitial is preloaded.
            gamInterstitialAd = null
            _interstitialState = _interstitialState.copy(isReady = false)
            interstitialAdState.postValue(_interstitialState)
            preloadInterstitialAd()
        } else {
            printFormattedLog(TOPIC_AD, AD_FORMAT_INTERSTITIAL, "no ads ready to be shown")
        }
    }

    /************************************************** EXIT APP ADS - NATIVE SPECIFIC **********************************************/

    fun getExitAppAd(): AdModel? {

        // Looks for AppLovin native first and GAM native second, whatever the configured providers
        // are. Unlike getNativeAd, no refill follows.
        var ad = getNextApplovinNativeAd()

        // getNextGamAd may destroy expired GAM entries on the way before returning a fresh one or
        // null.
        if (ad == null) ad = getNextGamAd()

        if (ad != null) adList.remove(ad)

        updateAdList()

        return ad
    }

    /************************************************** AD LIST **********************************************/
    fun getAdList(): MutableLiveData<List<AdModel>> {
        // A fill starts only when the published list is null or empty. The LiveData is returned
        // right away, and its contents arrive later through updateAdList.
        if (adModelList.value.isNullOrEmpty()) {
            fillUpAdList()
        }
        return adModelList
    }

    /**
     * Renders through the AppLovin native loader; does nothing when no loader was created.
     */
    fun renderCustomTemplate(maxNativeAdView: MaxNativeAdView, maxAd: MaxAd) {
        nativeAdLoader?.render(maxNativeAdView, maxAd)
    }

    /**
     * In Parallel mode both sides are tried, though the backfill loads only when adList is empty.
     * In Sequential mode only one side runs: backfill once the primary has reached failThreshold,
     * for example a primary counter of 3 with failThreshold 3.
     */
    private fun fillUpAdList() {
        when (config.adLoadingMode) {
            Parallel -> {
                fillUpPrimaryNativeAd()
                fillUpBackFillNativeAd()
            }
            Sequential -> {
                if (hasPrimaryAdProviderFailedLoad()) {
                    fillUpBackFillNativeAd()
                } else {
                    fillUpPrimaryNativeAd()
                }
            }
        }
    }


    /**
     * Requests at most one primary ad per call. It loads when the held count is below
     * preloadAmount, or when none of that type is held (the case that matters when preloadAmount
     * is 0), and canLoadAd allows it. Example with preloadAmount 2: one GAM native held gives 1 <
     * 2, so load; with two held, no load.
     */
    private fun fillUpPrimaryNativeAd() {
        val shouldLoadPrimaryAd = shouldPreloadNativeAds(primaryNativeAdProvider) ||
                hasNoLoadedNativeAdsFromProvider(primaryNativeAdProvider)
        if (shouldLoadPrimaryAd && canLoadAd(primaryNativeAdProvider)) {
            loadNativeAd(primaryNativeAdProvider)
        }
    }


    /**
     * Backfill loads only when the whole adList is empty. A held banner or app-open ad therefore
     * also prevents a backfill native load.
     */
    private fun fillUpBackFillNativeAd() {
        val shouldLoadBackFillAd =
            hasNoLoadedNativeAdsFromProvider(backFillNativeAdProvider) && adList.size == 0
        if (shouldLoadBackFillAd && canLoadAd(backFillNativeAdProvider)) {
            loadNativeAd(backFillNativeAdProvider)
        }
    }

    /**
     * Each loader applies its own unit and in-flight checks but not the preloading flags; null or
     * other providers do nothing.
     */
    private fun loadNativeAd(provider: AdProvider?) {
        when (provider) {
            APPLOVIN_NATIVE -> loadApplovinNativeTemplateAd()
            APPLOVIN_MREC -> loadApplovinMrecAd()
            GAM_NATIVE -> loadGamNativeAd()
            GAM_MREC -> loadGamMrecBannerAd()
            ADMOB_NATIVE -> loadAdMobNative()
            else -> {}
        }
    }

    /**
     * Counts held ads of the provider's model type against preloadAmount; a null provider gives
     * false.
     */
    private fun shouldPreloadNativeAds(provider: AdProvider?): Boolean {
        return when (provider) {
            APPLOVIN_NATIVE -> adList.filterIsInstance<ApplovinNativeAdModel>().count() < preloadAmount
            APPLOVIN_MREC -> adList.filterIsInstance<ApplovinMrecAdModel>().count() < preloadAmount
            GAM_NATIVE -> adList.filterIsInstance<GamNativeAdModel>().count() < preloadAmount
            GAM_MREC -> adList.filterIsInstance<GamMrecAdModel>().count() < preloadAmount
            ADMOB_NATIVE -> adList.filterIsInstance<AdMobNativeAdModel>().count() < preloadAmount
            else -> false
        }
    }

    /**
     * True when no ad of the provider's type is held; false for a null provider, so a missing
     * provider never triggers a load.
     */
    private fun hasNoLoadedNativeAdsFromProvider(provider: AdProvider?): Boolean {
        return when (provider) {
            APPLOVIN_NATIVE -> adList.none { it is ApplovinNativeAdModel }
            APPLOVIN_MREC -> adList.none { it is ApplovinMrecAdModel }
            GAM_NATIVE -> adList.none { it is GamNativeAdModel }
            GAM_MREC -> adList.none { it is GamMrecAdModel }
            ADMOB_NATIVE -> adList.none { it is AdMobNativeAdModel }
            else -> false
        }
    }


    /**
     * Requires no load of that format in flight and the SDK's preloading flag on. Native and MREC
     * of the same SDK share one preloading flag, so a threshold hit on either blocks both.
     */
    private fun canLoadAd(provider: AdProvider?): Boolean {
        return when (provider) {
            APPLOVIN_NATIVE -> {
                !_adLoadingState.applovinNativeLoading && _preloadingAdState.isApplovinPreloading
            }
            APPLOVIN_MREC -> {
                !_adLoadingState.applovinMrecLoading && _preloadingAdState.isApplovinPreloading
            }
            GAM_NATIVE -> {
                !_adLoadingState.gamNativeLoading && _preloadingAdState.isGamPreloading
            }
            GAM_MREC -> {
                !_adLoadingState.gamMrecLoading && _preloadingAdState.isGamPreloading
            }
            ADMOB_NATIVE -> {
                !_adLoadingState.admobNativeLoading && _preloadingAdState.isAdMobNativePreloading
            }
            else -> false
        }
    }

    /**
     * Acts only when the failed format is the primary. Parallel mode calls fillUpBackFillNativeAd,
     * which still needs an empty list. Sequential mode loads the backfill directly unless it has
     * reached failThreshold, skipping canLoadAd's preloading check; only the loader's in-flight
     * guard applies.
     */
    private fun handleNativeLoadFailed(failedAd: AdProvider) {
        if (failedAd == primaryNativeAdProvider) {
            when (config.adLoadingMode) {
                Parallel -> fillUpBackFillNativeAd()
                Sequential -> {
                    if (hasSecondaryAdProviderFailedLoad().not()) {
                        loadNativeAd(backFillNativeAdProvider)
                    }
                }
            }
        }
    }

    /**
     * Public manual request. The primary is loaded without canLoadAd, so it runs even when
     * preloading for that SDK is off. A backfill is added only under
     * shouldLoadAutomaticBackFillAd.
     */
    fun loadNativeAd() {
        loadNativeAd(primaryNativeAdProvider)
        if (shouldLoadAutomaticBackFillAd()) {
            loadNativeAd(backFillNativeAdProvider)
        }
    }

    /**
     * True only in Parallel mode, with adList empty and the backfill format not already loading. A
     * null backfill provider gives false.
     */
    private fun shouldLoadAutomaticBackFillAd(): Boolean {
        val isAutomaticMode = (config.adLoadingMode == Parallel)
        val shouldLoadBackFillAd =
            hasNoLoadedNativeAdsFromProvider(backFillNativeAdProvider) && adList.size == 0

        val backFillNotLoading = when (backFillNativeAdProvider) {
            APPLOVIN_NATIVE -> !_adLoadingState.applovinNativeLoading
            APPLOVIN_MREC -> !_adLoadingState.applovinMrecLoading
            GAM_NATIVE -> !_adLoadingState.gamNativeLoading
            GAM_MREC -> !_adLoadingState.gamMrecLoading
            ADMOB_NATIVE -> !_adLoadingState.admobNativeLoading
            else -> false
        }

        return isAutomaticMode && shouldLoadBackFillAd && backFillNotLoading
    }

    /**
     * Two passes over the type. The first gathers a network name and ad unit for the log line. The
     * second releases each SDK object; app-open and NoAdAvailable models hold nothing to release.
     * Accepts ads already handed out as well as held ones.
     */
    fun destroyAd(adModel: AdModel?) {
        if (adModel == null) return

        var networkName: String? = ""
        var adUnit: String? = ""

        when (adModel) {
            is ApplovinNativeAdModel -> {
                networkName = adModel.ad?.networkName
                adUnit = adModel.ad?.adUnitId
            }
            is ApplovinMrecAdModel -> {
                networkName = adModel.ad?.networkName
                adUnit = adModel.ad?.adUnitId
            }
            is AdMobBannerAdModel -> {
                networkName = "AdMob BANNER"
                adUnit = adModel.adView.adUnitId
            }
            is ApplovinBannerAdModel -> {
                networkName = "Applovin BANNER"
                adUnit = adModel.adView.adUnitId
            }
            is GamBannerAdModel -> {
                networkName = "GAM BANNER"
                adUnit = adModel.adManagerAdView.adUnitId
            }
            is AdMobNativeAdModel -> {
                networkName = adModel.ad.advertiser
                adUnit = adModel.adUnit
            }
            is GamNativeAdModel -> {
                networkName = adModel.ad.advertiser
                adUnit = adModel.adUnit
            }
            is GamMrecAdModel -> {
                networkName = "GAM BANNER"
                adUnit = adModel.adManagerAdView.adUnitId
            }
            is AdMobAppOpenAdModel -> {
                networkName = "AdMob AOA"
                adUnit = adModel.adUnit
            }
            is ApplovinInterstitialAdModel -> {
                networkName = "Applovin INTERSTITIAL"
                adUnit = adModel.adUnit
            }
            is NoAdAvailable -> {

            }
        }

        printFormattedLog(
            TOPIC_AD,
            TOPIC_DEFAULT,
            "Destroying Ad: " + adUnit + " -- " + networkName + " -- " + adModel
        )

        when (adModel) {
            is ApplovinNativeAdModel -> {
                nativeAdLoader?.destroy(adModel.ad)
            }
            is ApplovinMrecAdModel -> {
                adModel.adView.destroy()
            }
            is GamNativeAdModel -> {
                adModel.ad.destroy()
            }
            is AdMobNativeAdModel -> {
                adModel.ad.destroy()
            }
            is GamMrecAdModel -> {
                adModel.adManagerAdView.destroy()
            }
            is AdMobAppOpenAdModel -> {

            }
            is AdMobBannerAdModel -> {
                adModel.adView.destroy()
            }
            is ApplovinBannerAdModel -> {
                adModel.adView.destroy()
            }
            is GamBannerAdModel -> {
                adModel.adManagerAdView.destroy()
            }
            is ApplovinInterstitialAdModel -> {
                adModel.ad.destroy()
            }
            is NoAdAvailable -> {

            }
        }

        // Removes and republishes only when the model is still in the pool, so destroying an ad
        // that was already handed out leaves the list untouched.
        if (adList.contains(adModel)) {
            adList.remove(adModel)
            updateAdList()
        }
    }

    /**
     * A null model is logged and ignored, with no list change and no fill.
     */
    private fun storeAd(adModel: AdModel?) {
        if (adModel == null) {
            printFormattedLog(TOPIC_AD, TOPIC_DEFAULT, "Trying to store a null ad model")
            return
        }

        // The ad joins the pool at once. Sequential mode publishes immediately. Parallel mode
        // publishes at once for the primary format and for non-native formats such as banners and
        // app-open ads, and through delayedUpdateAdList for other native formats; getNativeAd can
        // still return such an ad before the delayed post.
        adList.add(adModel)
        if (config.adLoadingMode == Sequential) {
            updateAdList()
        } else {
            when (adModel) {
                is ApplovinNativeAdModel -> {
                    if (primaryNativeAdProvider == APPLOVIN_NATIVE) updateAdList()
                    else delayedUpdateAdList()
                }
                is ApplovinMrecAdModel -> {
                    if (primaryNativeAdProvider == APPLOVIN_MREC) updateAdList()
                    else delayedUpdateAdList()
                }

                is GamNativeAdModel -> {
                    if (primaryNativeAdProvider == GAM_NATIVE) updateAdList()
                    else delayedUpdateAdList()
                }
                is GamMrecAdModel -> {
                    if (primaryNativeAdProvider == GAM_MREC) updateAdList()
                    else delayedUpdateAdList()
                }
                is AdMobNativeAdModel -> {
                    if (primaryNativeAdProvider == ADMOB_NATIVE) updateAdList()
                    else delayedUpdateAdList()
                }
                else -> updateAdList()
            }
        }
        // Every stored ad triggers another fill, so loads chain until preloadAmount is reached, a
        // load is in flight, or preloading is switched off.
        fillUpAdList()
    }

    /**
     * Publishes the list after a delay in milliseconds, chosen when the post is scheduled:
     * initialBackFillDelay before the first AppLovin native result and backFillDelay after it.
     */
    private fun delayedUpdateAdList() {
        printFormattedLog(
            TOPIC_BACKFILL,
            TOPIC_AD,
            "Started ${config.backFillDelay.backFillDelay}  -- First Applovin load $firstApplovinLoad"
        )
        // The no-argument Handler binds to the calling thread's Looper, and the delayed post runs
        // on that thread.
        val handler = Handler()
        handler.postDelayed({
            printFormattedLog(
                TOPIC_BACKFILL,
                TOPIC_AD,
                "Done ${config.backFillDelay.backFillDelay}  -- First Applovin load $firstApplovinLoad"
            )
            updateAdList()
        },
            if (firstApplovinLoad) config.backFillDelay.initialBackFillDelay else config.backFillDelay.backFillDelay
        )
    }

    /**
     * postValue delivers only the latest value on the main thread, so several calls in quick
     * succession can reach observers as one update.
     */
    private fun updateAdList() {
        adModelList.postValue(adList)
    }

    /************************************************** DESTRUCTION **********************************************/
    fun destroyAdsManager() {
        // Iterates over a copy, because destroyAd removes entries from adList and removing during
        // direct iteration would throw ConcurrentModificationException.
        for (ad in adList.toList()) destroyAd(ad)
        // The AppLovin native loader and both interstitials are released too.
        nativeAdLoader?.destroy()
        nativeAdLoader = null
        applovinInterstitialAd?.destroy()
        applovinInterstitialAd = null
        gamInterstitialAd = null
    }

    /************************************************** CONSENT **********************************************/
    fun setUserConsented(consentGiven: Boolean) {
        // Only stores the flag. It is read in initApplovin, so a change reaches AppLovin when the
        // next AdManager is constructed.
        context.getSharedPreferences(CONSENT_SHARED_PREF, Context.MODE_PRIVATE).edit()
            .putBoolean(CONSENT_VALUE, consentGiven).apply()
    }

    private fun getHasUserConsented(): Boolean {
        // Returns true when nothing has been stored yet.
        return context.getSharedPreferences(CONSENT_SHARED_PREF, Context.MODE_PRIVATE)
            .getBoolean(CONSENT_VALUE, true)
    }

    /************************************************** PRELOADING **********************************************/
    fun setAdMobPreloading(autoPreload: Boolean) {
        // Resets the AdMob native counter only when enabling, then fills. Disabling just makes
        // canLoadAd refuse AdMob native; the failure path calls this with false once the threshold
        // is reached.
        _preloadingAdState = _preloadingAdState.copy(
            isAdMobNativePreloading = autoPreload
        )
        preloadingAdsState.postValue(_preloadingAdState)
        if (autoPreload) {
            adLoadFailCounter.adMobNativeFailedLoadCounter = 0
            fillUpAdList()
        }
    }

    /**
     * Enabling resets gamNativeFailedLoadCounter and then fills; gamMrecFailedLoadCounter keeps
     * its value. The GAM native and GAM MREC failure paths both call this with false at the
     * threshold.
     */
    fun setGamPreloading(autoPreload: Boolean) {
        _preloadingAdState = _preloadingAdState.copy(
            isGamPreloading = autoPreload
        )
        preloadingAdsState.postValue(_preloadingAdState)
        if (autoPreload) {
            adLoadFailCounter.gamNativeFailedLoadCounter = 0
            fillUpAdList()
        }
    }


    /**
     * Enabling resets both AppLovin counters, native and MREC, before filling.
     */
    fun setApplovinPreloading(autoPreload: Boolean) {
        _preloadingAdState = _preloadingAdState.copy(
            isApplovinPreloading = autoPreload
        )
        preloadingAdsState.postValue(_preloadingAdState)
        if (autoPreload) {
            adLoadFailCounter.applovinNativeFailedLoadCounter = 0
            adLoadFailCounter.applovinMrecFailedLoadCounter = 0
            fillUpAdList()
        }
    }

    /**
     * Enabling starts an AppLovin interstitial load right away, unless one is already loading.
     * Disabling only stops the automatic reload after an ad is hidden or shown.
     */
    fun setInterstitialsPreloading(autoPreload: Boolean) {
        _interstitialState = _interstitialState.copy(preloadingEnabled = autoPreload)
        interstitialAdState.postValue(_interstitialState)
        if (autoPreload) loadApplovinInterstitialAd()
    }

    /**
     * Sets all three SDK flags together. With true it replaces the whole counter object, so every
     * provider format starts again from zero before the fill.
     */
    fun setNativeAdPreloading(autoPreload: Boolean) {
        _preloadingAdState = _preloadingAdState.copy(
            isAdMobNativePreloading = autoPreload,
            isApplovinPreloading = autoPreload,
            isGamPreloading = autoPreload
        )
        preloadingAdsState.postValue(_preloadingAdState)
        if (autoPreload) {
            adLoadFailCounter = AdLoadFailCounter()
            fillUpAdList()
        }
    }

    /************************************************** PROVIDE ADS **********************************************/
    fun getNativeAd(): AdModel {
        // Tries primary, then backfill, then falls back to NoAdAvailable stamped with the current
        // time in milliseconds. A real ad is removed so it is not handed out twice. A fill follows
        // on both the normal and the exception path to replace it.
        return try {
            val ad =
                getNextNativeAd(primaryNativeAdProvider) ?: getNextNativeAd(backFillNativeAdProvider)
                ?: NoAdAvailable(ADS_NOT_LOADED, getTimeStamp())
            if (ad !is NoAdAvailable) {
                adList.remove(ad)
                updateAdList()
            }
            fillUpAdList()
            ad
        } catch (e: Exception) {
            fillUpAdList()
            NoAdAvailable(ADS_NOT_LOADED, getTimeStamp())
        }
    }

    /**
     * A null or unknown provider returns null, which lets getNativeAd fall through to the backfill
     * or NoAdAvailable.
     */
    private fun getNextNativeAd(provider: AdProvider?): AdModel? {
        return when (provider) {
            APPLOVIN_NATIVE -> getNextApplovinNativeAd()
            APPLOVIN_MREC -> getNextApplovinMrecAd()
            GAM_NATIVE -> getNextGamAd()
            GAM_MREC -> getNextGamMrecAd()
            ADMOB_NATIVE -> getNextAdMobNativeAd()
            else -> null
        }
    }

    /**
     * Offers only AdMob banners. When none is held, item!! throws and the catch returns
     * NoAdAvailable. No fill follows, because banners load only through explicit load calls.
     */
    fun getSplashBanner(): AdModel {
        return try {
            val item = getNextAdMobBannerAd()
            if (item != null) {
                adList.remove(item)
                updateAdList()
            }
            item!!
        } catch (e: Exception) {
            NoAdAvailable(ADS_NOT_LOADED, getTimeStamp())
        }
    }

    /**
     * Same pattern for app-open ads: the held model is removed and returned, and its absence
     * becomes NoAdAvailable.
     */
    fun getAppOpenAd(): AdModel {
        return try {
            val item = getNextAppOpenAd()
            if (item != null) {
                adList.remove(item)
                updateAdList()
            }
            item!!
        } catch (e: Exception) {
            NoAdAvailable(ADS_NOT_LOADED, getTimeStamp())
        }
    }

    /**
     * Priority order is AppLovin banner, then AdMob banner, then GAM banner.
     */
    fun getNextBannerAd(): AdModel {
        return try {
            val item =
                getNextApplovinBannerAd() ?: getNextAdMobBannerAd() ?: getNextGamBannerAd()
            if (item != null) {
                adList.remove(item)
                updateAdList()
            }
            item!!
        } catch (e: Exception) {
            NoAdAvailable(ADS_NOT_LOADED, getTimeStamp())
        }
    }

    /************************************************** GETTERS FROM ADLIST **********************************************/
    private fun getNextAppOpenAd(): AdModel? {
        // First app-open model in store order.
        return adList.filterIsInstance<AppOpenAdModel>().firstOrNull()
    }

    private fun getNextApplovinNativeAd(): AdModel? {
        return adList.filterIsInstance<ApplovinNativeAdModel>().firstOrNull()
    }

    private fun getNextApplovinMrecAd(): AdModel? {
        return adList.filterIsInstance<ApplovinMrecAdModel>().firstOrNull()
    }

    private fun getNextAdMobNativeAd(): AdModel? {
        return adList.filterIsInstance<AdMobNativeAdModel>().firstOrNull()
    }

    /**
     * Drops an expired head entry and tries again. Example: with entries loaded 3400 s and 100 s
     * ago, 3400 >= 3300 destroys the first and the second is returned. Each round removes one
     * entry, so the recursion ends.
     */
    private fun getNextGamAd(): AdModel? {
        val model = adList.filterIsInstance<GamNativeAdModel>().firstOrNull() ?: return null
        val timeSinceAdWasLoaded = model.secondsSinceAdWasLoaded()
        if(timeSinceAdWasLoaded >= GAM_EXPIRATION_TIME) {
            destroyExpiredGamAd(model, "NATIVE")
            return getNextGamAd()
        }
        return model
    }

    /**
     * Same expiry walk for GAM MREC entries, using the same limit.
     */
    private fun getNextGamMrecAd(): AdModel? {
        val model = adList.filterIsInstance<GamMrecAdModel>().firstOrNull() ?: return null
        val timeSinceAdWasLoaded = model.secondsSinceAdWasLoaded()
        if(timeSinceAdWasLoaded >= GAM_EXPIRATION_TIME){
            destroyExpiredGamAd(model, "MREC")
            return getNextGamMrecAd()
        }
        return model
    }

    /**
     * destroyAd releases the ad and removes it from the pool. The fill afterwards requests a
     * replacement if canLoadAd allows.
     */
    private fun destroyExpiredGamAd(data: NativeAdModel, format: String){
        printFormattedLog(
            TOPIC_AD, AD_PROVIDER_GAM,
            "$format Ad was expired destroying adUnit: ${data.adUnit}- Seconds since load: ${data.secondsSinceAdWasLoaded()}\""
        )
        destroyAd(data)
        adList.remove(data)
        updateAdList()
        fillUpAdList()
    }

    private fun getNextApplovinInterstitialAd(): AdModel? {
        return adList.filterIsInstance<ApplovinInterstitialAdModel>().firstOrNull()
    }

    private fun getNextGamBannerAd(): AdModel? {
        return adList.filterIsInstance<GamBannerAdModel>().firstOrNull()
    }

    private fun getNextAdMobBannerAd(): AdModel? {
        return adList.filterIsInstance<AdMobBannerAdModel>().firstOrNull()
    }

    private fun getNextApplovinBannerAd(): AdModel? {
        return adList.filterIsInstance<ApplovinBannerAdModel>().firstOrNull()
    }

    /************************************************** REQUEST NATIVE ADS **********************************************/


    private fun getGoogleBannerAdSize(context: Context, container: ViewGroup): AdSize {
        // Converts the container width from pixels to dp. Example: 1080 px at density 2.625 gives
        // 411.4, truncated to 411 dp.
        val density = context.resources.displayMetrics.density

        var adWidthPixels = container.width.toFloat()
        // A container that hasn't been laid out yet has width 0: use the full screen width.
        if (adWidthPixels == 0f) adWidthPixels = context.resources.displayMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()

        // Adaptive banner height for that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }


    /**
     * Same width calculation as getGoogleBannerAdSize, but the screen width and density come from
     * the window's default display metrics.
     */
    private fun getAdMobBannerAdSize(adViewContainer: ViewGroup): AdSize {
        val windowManager = adViewContainer.context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density

        var adWidthPixels = adViewContainer.width.toFloat()

        if (adWidthPixels == 0f) {
            adWidthPixels = widthPixels
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            adViewContainer.context,
            adWidth
        )
    }


    /**
     * Loads one GAM native ad. It returns on a blank unit or when a GAM native load is already in
     * flight. The loading state is logged before that check.
     */
    private fun loadGamNativeAd() {
        val adUnit = config.gamConfig?.nativeAdUnit
        if (adUnit.isNullOrBlank()) {
            printFormattedLog(AD_PROVIDER_GAM, AD_FORMAT_NATIVE, "Not loading. Adunit null or blank: $adUnit")
            return
        }

        printFormattedLog(AD_PROVIDER_GAM, AD_FORMAT_NATIVE, "loading started. Already loading: $_adLoadingState")

        if (_adLoadingState.gamNativeLoading) return
        _adLoadingState = _adLoadingState.copy(
            gamNativeLoading = true
        )
        isAdManagerLoading.postValue(_adLoadingState)

        // Video in GAM native ads starts muted or not according to config.startMuted.
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(config.startMuted).build()

        val adOptions =
            NativeAdOptions.Builder().setVideoOptions(videoOptions).build()

        val loader = AdLoader.Builder(context, adUnit)
            .forNativeAd { ad: NativeAd ->
                ad.setOnPaidEventListener {
                    printFormattedLog(
                        AD_PROVIDER_GAM, AD_FORMAT_NATIVE,
                        "Impression logged for adUnit: " + adUnit + " revenue: " + it.valueMicros + " -- currency " + it.currencyCode + " -- precision " + it.precisionType
                    )

                    // Each paid event forwards the value together with the native ad object.
                    callbacks.onAdRevenuePaid(
                        GamAdLog(
                            adUnit,
                            AD_PROVIDER_GAM,
                            AD_FORMAT_NATIVE,
                            it,
                            ad
                        )
                    )
                }
                // The model records the load time in milliseconds from getTimeStamp.
                val adModel = GamNativeAdModel(ad, adUnit, getTimeStamp())
                storeAd(adModel)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    printFormattedLog(
                        AD_PROVIDER_GAM,
                        AD_FORMAT_NATIVE,
                        "Ad FAILED to load for adUnit: " + adUnit + " with error: " + loadAdError
                    )

                    // Loading is cleared before the failure is counted, so handleNativeLoadFailed
                    // and later fills are not blocked by the in-flight check.
                    _adLoadingState = _adLoadingState.copy(
                        gamNativeLoading = false
                    )
                    isAdManagerLoading.postValue(_adLoadingState)
                    // Example with failThreshold 3: the third failure gives counter 3, so GAM
                    // preloading switches off and canLoadAd refuses both GAM native and GAM MREC.
                    adLoadFailCounter.gamNativeFailedLoadCounter++
                    if(adLoadFailCounter.gamNativeFailedLoadCounter >= config.failThreshold) setGamPreloading(false)

                    // Runs after the threshold check, so a Sequential backfill can still start
                    // even when GAM preloading was just switched off.
                    handleNativeLoadFailed(GAM_NATIVE)
                    callbacks.onAdFailedToLoad(
                        AdFailedLoadLog(
                            AD_PROVIDER_GAM, adUnit, AD_FORMAT_NATIVE,
                            GamAdFailedLog(loadAdError)
                        )
                    )
                }

                override fun onAdLoaded() {
                    printFormattedLog(
                        AD_PROVIDER_GAM, AD_FORMAT_NATIVE,
                        "Ad SUCCESSFULLY loaded for adUnit: " + adUnit
                    )
                    _adLoadingState = _adLoadingState.copy(
                        gamNativeLoading = false
                    )
                    isAdManagerLoading.postValue(_adLoadingState)
                    super.onAdLoaded()
                }

                override fun onAdClicked() {
                    printFormattedLog(
                        AD_PROVIDER_GAM, AD_FORMAT_NATIVE,
                        "Ad Clicked for adUnit: " + adUnit
                    )
                    callbacks.onAdClicked(AdClickedLog.GamNativeClicked(adUnit))
                    super.onAdClicked()
                }
            })
            .withNativeAdOptions(adOptions)
            .build()

        // Requests with an empty AdRequest and reports the load start to callbacks once the
        // request is issued.
        loader.loadAd(AdRequest.Builder().build())

        callbacks.onAdLoadStarted(AD_PROVIDER_GAM, AD_FORMAT_NATIVE)
    }

    ///******** Applovin Native*********////

    private fun loadApplovinNativeTemplateAd() {
        // Returns without logging while a load is running or when no loader exists. The flag is
        // set after loadAd and cleared in onNativeAdLoaded or onNativeAdLoadFailed.
        if (_adLoadingState.applovinNativeLoading || nativeAdLoader == null) return

        printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_NATIVE, "Loading started")

        nativeAdLoader?.loadAd()
        _adLoadingState = _adLoadingState.copy(
            applovinNativeLoading = true
        )
        isAdManagerLoading.postValue(_adLoadingState)

        callbacks.onAdLoadStarted(AD_PROVIDER_APPLOVIN, AD_FORMAT_NATIVE)
    }

    /**
     * Loads one AdMob native ad with the same guards and state handling as the GAM native load,
     * using default NativeAdOptions.
     */
    private fun loadAdMobNative() {
        val adUnit = config.adMobConfig?.nativeAdUnit

        if (adUnit.isNullOrBlank()) {
            printFormattedLog(
                AD_PROVIDER_ADMOB,
                AD_FORMAT_NATIVE,
                "Loading no started. Adunit null or blank: $adUnit"
            )
            return
        }

        if (_adLoadingState.admobNativeLoading) return
        _adLoadingState = _adLoadingState.copy(
            admobNativeLoading = true
        )
        isAdManagerLoading.postValue(_adLoadingState)

        val builder = AdLoader.Builder(context, adUnit)

        val adLoader = builder.forNativeAd { ad ->

            ad.setOnPaidEventListener {
                printFormattedLog(
                    AD_PROVIDER_ADMOB, AD_FORMAT_NATIVE,
                    "Impression logged for adUnit: " + adUnit + " revenue: " + it.valueMicros + " -- currency " + it.currencyCode + " -- precision " + it.precisionType
                )

                callbacks.onAdRevenuePaid(
                    AdMobAdLog(
                        adUnit,
                        AD_PROVIDER_ADMOB,
                        AD_FORMAT_NATIVE,
                        it,
                        ad
                    )
                )
            }

            val adModel = AdMobNativeAdModel(ad, adUnit, getTimeStamp())

            storeAd(adModel)
        }.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                printFormattedLog(
                    AD_PROVIDER_ADMOB, AD_FORMAT_NATIVE,
                    "Ad FAILED to load for adUnit: " + adUnit + " with error: " + adError
                )

                _adLoadingState = _adLoadingState.copy(
                    admobNativeLoading = false
                )
                isAdManagerLoading.postValue(_adLoadingState)
                // Example with failThreshold 2: the second failure switches AdMob native
                // preloading off until setAdMobPreloading(true) or setNativeAdPreloading(true).
                adLoadFailCounter.adMobNativeFailedLoadCounter++
                if(adLoadFailCounter.adMobNativeFailedLoadCounter >= config.failThreshold) setAdMobPreloading(false)

                handleNativeLoadFailed(ADMOB_NATIVE)
                callbacks.onAdFailedToLoad(
                    AdFailedLoadLog(
                        AD_PROVIDER_ADMOB,
                        adUnit,
                        AD_FORMAT_NATIVE,
                        GamAdFailedLog(adError)
                    )
                )
            }

            override fun onAdLoaded() {
                printFormattedLog(
                    AD_PROVIDER_ADMOB, AD_FORMAT_NATIVE,
                    "Ad SUCCESSFULLY loaded for adUnit: " + adUnit
                )
                _adLoadingState = _adLoadingState.copy(
                    admobNativeLoading = false
                )
                isAdManagerLoading.postValue(_adLoadingState)
                super.onAdLoaded()
            }

            override fun onAdClicked() {
                printFormattedLog(
                    AD_PROVIDER_ADMOB, AD_FORMAT_NATIVE,
                    "Ad Clicked for adUnit: " + adUnit
                )
                callbacks.onAdClicked(
                    AdClickedLog.AdMobNativeClicked(
                        adUnit
                    )
                )
                super.onAdClicked()
            }

        }).withNativeAdOptions(NativeAdOptions.Builder().build()).build()
        adLoader.loadAd(AdRequest.Builder().build())
    }


    /************************************************** APP OPEN AD **********************************************/
    fun loadAppOpenAd() {
        // No in-flight guard: each call issues a new request, and each success adds another
        // app-open model to adList.
        val adUnit = config.appOpenAdAdUnit

        if (adUnit.isNullOrBlank()) {
            printFormattedLog(AD_PROVIDER_ADMOB, AD_FORMAT_APP_OPEN_AD, "Adunit is null or blank: $adUnit")
            return
        }

        val request = AdRequest.Builder().build()

        printFormattedLog(AD_PROVIDER_ADMOB, AD_FORMAT_APP_OPEN_AD, "Starting to load AOA with adUnit: $adUnit")

        AppOpenAd.load(context, adUnit, request, object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                printFormattedLog(AD_PROVIDER_ADMOB, AD_FORMAT_APP_OPEN_AD, "Ad successfully loaded adUnit: $adUnit")
                // Stored through storeAd and published immediately in either mode, which also
                // triggers a native fill.
                storeAd(AdMobAppOpenAdModel(ad, adUnit, getTimeStamp()))
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                printFormattedLog(AD_PROVIDER_ADMOB, AD_FORMAT_APP_OPEN_AD, "Failed to load adUnit: $adUnit")
                callbacks.onAdFailedToLoad(
                    AdFailedLoadLog(
                        AD_PROVIDER_ADMOB,
                        adUnit,
                        AD_FORMAT_APP_OPEN_AD,
                        GamAdFailedLog(
                            loadAdError
                        )
                    )
                )
            }
        })
    }

    /**
     * The container only supplies the width for the ad size; the AdView is not added to it here. A
     * loaded banner goes into adList for getSplashBanner or getNextBannerAd. There is no in-flight
     * guard.
     */
    fun loadAdMobBannerAd(view: ViewGroup) {
        val adUnit = config.adMobConfig?.adMobBannerAdUnit

        if (adUnit.isNullOrBlank()) {
            printFormattedLog(
                AD_PROVIDER_ADMOB, AD_FORMAT_BANNER,
                "Ad loading no starting. Ad unit is blank or null: $adUnit"
            )

            return
        }

        _adLoadingState = _adLoadingState.copy(
            admobBannerLoading = true
        )
        isAdManagerLoading.postValue(_adLoadingState)

        val adView = com.google.android.gms.ads.AdView(context)
        adView.adUnitId = adUnit
        adView.setAdSize(getAdMobBannerAdSize(view))


        printFormattedLog(
            AD_PROVIDER_ADMOB, AD_FORMAT_BANNER,
            "Starting loading ad with adUnit: $adUnit"
        )

        adView.loadAd(AdRequest.Builder().build())
        adView.adListener = object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {
                printFormattedLog(
                    AD_PROVIDER_ADMOB, AD_FORMAT_BANNER,
                    "onAdLoaded with adUnit: " + adUnit
                )
                _adLoadingState = _adLoadingState.copy(
                    admobBannerLoading = false
                )
                isAdManagerLoading.postValue(_adLoadingState)
                // The model wraps the loaded AdView and its load time in milliseconds.
                storeAd(AdMobBannerAdModel(adView, getTimeStamp()))
                super.onAdLoaded()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                printFormattedLog(
                    AD_PROVIDER_ADMOB, AD_FORMAT_BANNER,
                    "onAdFailedToLoad adunit: " + adUnit + " with: " + error
                )
                _adLoadingState = _adLoadingState.copy(
                    admobBannerLoading = false
                )
                isAdManagerLoading.postValue(_adLoadingState)
                callbacks.onAdFailedToLoad(
                    AdFailedLoadLog(
                        AD_PROVIDER_ADMOB,
                        adUnit,
                        AD_FORMAT_BANNER,
                        GamAdFailedLog(error)
                    )
                )
                super.onAdFailedToLoad(error)
            }

            override fun onAdImpression() {
                printFormattedLog(
                    AD_PROVIDER_ADMOB, AD_FORMAT_BANNER,
                    "onAdImpression with adUnit: " + adUnit
                )
                // Impressions are reported through onAdRevenuePaid with a null value, since no
                // paid-event listener is attached to this view.
                callbacks.onAdRevenuePaid(
                    GamAdLog(
                        adUnit,
                        AD_PROVIDER_ADMOB,
                        AD_FORMAT_BANNER,
                        mAdValue = null,
                        adManagerAdRef = null
                    )
                )
                super.onAdImpression()
            }
        }
    }

    /************************************************** GAM MREC BANNERS **********************************************/

    private fun loadGamMrecBannerAd() {
        // Loads one GAM MREC at the fixed medium rectangle size. Failures count against
        // gamMrecFailedLoadCounter and run the native failure handling.
        val adUnit = config.gamConfig?.MRECAdUnit
        if (adUnit.isNullOrBlank()) {
            printFormattedLog(
                AD_PROVIDER_GAM, AD_FORMAT_MREC,
                "ad not loading. Ad unit is blank or null: $adUnit"
            )
            return
        }

        if (_adLoadingState.gamMrecLoading) {
            printFormattedLog(AD_PROVIDER_GAM, AD_FORMAT_MREC, "ad not loading. Already loading")
            return
        }

        _adLoadingState = _adLoadingState.copy(
            gamMrecLoading = true
        )
        isAdManagerLoading.postValue(_adLoadingState)

        val adView = AdManagerAdView(context)
        adView.adUnitId = adUnit
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE)

        printFormattedLog(
            AD_PROVIDER_GAM, AD_FORMAT_MREC,
            "Starting loading ad with adUnit: $adUnit"
        )
        adView.loadAd(AdRequest.Builder().build())
        adView.onPaidEventListener = OnPaidEventListener {
            printFormattedLog(
                AD_PROVIDER_GAM, AD_FORMAT_MREC,
                "onAdImpression with adUnit: " + adUnit + " -- country: " + it.currencyCode + " -- revenue: "
                        + it.valueMicros + " -- precision: " + it.precisionType
            )
            // Paid events from the MREC view are forwarded with the BANNER format tag.
            callbacks.onAdRevenuePaid(
                GamAdLog(
                    adUnit,
                    AD_PROVIDER_GAM,
                    AD_FORMAT_BANNER,
                    it,
                    adManagerAdRef = null
                )
            )
        }

        adView.adListener = object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {
                printFormattedLog(AD_PROVIDER_GAM, AD_FORMAT_MREC, "onAdLoaded with adUnit: $adUnit")
                _adLoadingState = _adLoadingState.copy(
                    gamMrecLoading = false
                )
                isAdManagerLoading.postValue(_adLoadingState)
                // The stored model wraps the AdManagerAdView itself, so destroyAd can release it
                // later.
                storeAd(GamMrecAdModel(adView, getTimeStamp()))

                super.onAdLoaded()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                printFormattedLog(
                    AD_PROVIDER_GAM, AD_FORMAT_MREC,
                    "onAdFailedToLoad adUnit: " + adUnit + " -- with: " + error
                )

                _adLoadingState = _adLoadingState.copy(
                    gamMrecLoading = false
                )
                isAdManagerLoading.postValue(_adLoadingState)
                adLoadFailCounter.gamMrecFailedLoadCounter++
                if(adLoadFailCounter.gamMrecFailedLoadCounter >= config.failThreshold) setGamPreloading(false)

                handleNativeLoadFailed(GAM_MREC)
                callbacks.onAdFailedToLoad(
                    AdFailedLoadLog(
                        AD_PROVIDER_GAM,
                        adUnit,
                        AD_FORMAT_BANNER,
                        GamAdFailedLog(error)
                    )
                )
                super.onAdFailedToLoad(error)
            }

            override fun onAdClicked() {
                printFormattedLog(AD_PROVIDER_GAM, AD_FORMAT_MREC, "Ad Clicked for adUnit: $adUnit")
                callbacks.onAdClicked(AdClickedLog.GamBannerClicked(adUnit))
                super.onAdClicked()
            }
        }
    }

    /************************************************** GAM BANNERS **********************************************/

    fun loadGamBannerAd(view: ViewGroup) {
        // Loads one GAM banner sized to the container width. It has no in-flight guard and no
        // failure counting.
        val adUnit = config.gamConfig?.bannerAdUnit
        if (adUnit.isNullOrBlank()) {
            printFormattedLog(
                AD_PROVIDER_GAM, AD_FORMAT_BANNER,
                "Loading not started. Banner adUnit is null or blank: $adUnit"
            )

            return
        }

        _adLoadingState = _adLoadingState.copy(
            gamBannerLoading = true
        )
        isAdManagerLoading.postValue(_adLoadingState)

        val adView = AdManagerAdView(context)
        adView.adUnitId = adUnit
        adView.setAdSize(getGoogleBannerAdSize(context, view))
        adView.loadAd(AdRequest.Builder().build())
        adView.adListener = object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {
                printFormattedLog(
                    AD_PROVIDER_GAM, AD_FORMAT_BANNER,
                    "onAdLoaded with adUnit: " + adUnit
                )
                _adLoadingState = _adLoadingState.copy(
                    gamBannerLoading = false
                )
                isAdManagerLoading.postValue(_adLoadingState)
                storeAd(GamBannerAdModel(adView, getTimeStamp()))

                super.onAdLoaded()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                printFormattedLog(
                    AD_PROVIDER_GAM, AD_FORMAT_BANNER,
                    "onAdFailedToLoad adUnit: " + adUnit + " -- with: " + error
                )

                _adLoadingState = _adLoadingState.copy(
                    gamBannerLoading = false
                )
                isAdManagerLoading.postValue(_adLoadingState)
                callbacks.onAdFailedToLoad(
                    AdFailedLoadLog(
                        AD_PROVIDER_GAM,
                        adUnit,
                        AD_FORMAT_BANNER,
                        GamAdFailedLog(error)
                    )
                )
                super.onAdFailedToLoad(error)
            }

            override fun onAdImpression() {
                printFormattedLog(
                    AD_PROVIDER_GAM, AD_FORMAT_BANNER,
                    "onAdImpression with adUnit: " + adUnit
                )
                callbacks.onAdRevenuePaid(
                    GamAdLog(
                        adUnit,
                        AD_PROVIDER_GAM,
                        AD_FORMAT_BANNER,
                        mAdValue = null,
                        adManagerAdRef = null
                    )
                )
                super.onAdImpression()
            }
        }
    }

    /***************************** APPLOVIN MREC ******************************/
    private fun loadApplovinMrecAd() {
        // Loads one AppLovin MREC. Only a null unit stops it here, and it returns early while one
        // is already loading.
        val adUnit = config.applovinConfig?.mrecAdUnit
        if (adUnit == null) {
            printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_MREC, "adunit is null, not starting loading")
            return
        }

        if (_adLoadingState.applovinMrecLoading) {
            printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_MREC, "already loading, not starting loading")
            return
        }

        printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_MREC, "Starting to load ad")

        _adLoadingState = _adLoadingState.copy(
            applovinMrecLoading = true
        )
        isAdManagerLoading.postValue(_adLoadingState)

        // Fixed 300x250 dp converted to pixels, with gravity centered so a FrameLayout parent
        // centers the view.
        val adView = MaxAdView(adUnit, MaxAdFormat.MREC, context)
        val widthPx = AppLovinSdkUtils.dpToPx(adView.context, 300)
        val heightPx = AppLovinSdkUtils.dpToPx(adView.context, 250)
        adView.layoutParams = FrameLayout.LayoutParams(widthPx, heightPx).apply {
            gravity = Gravity.CENTER
        }

        adView.setRevenueListener { ad ->
            callbacks.onAdRevenuePaid(
                ApplovinAdLog(
                    ad,
                    AD_PROVIDER_APPLOVIN,
                    adUnit,
                    AD_FORMAT_MREC
                )
            )
            printFormattedLog(
                AD_PROVIDER_APPLOVIN, AD_FORMAT_MREC,
                "ad revenue paid for " + ad.creativeId + " - provider: " + ad.networkName
            )
        }

        adView.setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                printFormattedLog(
                    AD_PROVIDER_APPLOVIN, AD_FORMAT_MREC,
                    "onAdLoaded for ad: " + ad.networkName + " -- " + ad.creativeId
                )
                // storeAd runs a fill while applovinMrecLoading is still true, so canLoadAd
                // refuses another AppLovin MREC there. The flag is cleared afterwards, and the
                // second fill below can start the next one.
                storeAd(ApplovinMrecAdModel(adView, ad, getTimeStamp()))
                _adLoadingState = _adLoadingState.copy(
                    applovinMrecLoading = false
                )
                isAdManagerLoading.postValue(_adLoadingState)
                fillUpAdList()
            }

            override fun onAdDisplayed(ad: MaxAd) {
                printFormattedLog(
                    AD_PROVIDER_APPLOVIN,
                    AD_FORMAT_MREC,
                    "onAdDisplayed for ad " + ad.networkName + " -- " + ad.creativeId
                )
            }

            override fun onAdHidden(ad: MaxAd) {
                printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_MREC, "onAdHidden")
            }

            override fun onAdClicked(ad: MaxAd) {
                printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_MREC, "onAdClicked")
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_MREC, "onAdLoadFailed")
                // Example with failThreshold 3: failures 1 and 2 retry through the fill below,
                // while the third switches AppLovin preloading off, so the fill no longer loads
                // AppLovin formats.
                adLoadFailCounter.applovinMrecFailedLoadCounter++
                if(adLoadFailCounter.applovinMrecFailedLoadCounter >= config.failThreshold) setApplovinPreloading(false)

                _adLoadingState = _adLoadingState.copy(
                    applovinMrecLoading = false
                )
                isAdManagerLoading.postValue(_adLoadingState)
                // Retries through the normal fill rules rather than handleNativeLoadFailed.
                fillUpAdList()
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_MREC, "onAdDisplayFailed")
            }

            override fun onAdExpanded(ad: MaxAd) {
                printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_MREC, "onAdExpanded")
            }

            override fun onAdCollapsed(ad: MaxAd) {
                printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_MREC, "onAdCollapsed")
            }
        })

        adView.loadAd()
    }

    /***************************** APPLOVIN / MAX BANNERS ******************************/
    fun loadApplovinBannerAd() {
        // Loads one AppLovin banner with the SDK instance. A blank unit logs and returns; there is
        // no in-flight guard.
        val adUnit = config.applovinConfig?.bannerAdUnit

        if (adUnit.isNullOrBlank()) {
            printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_BANNER, "Loading failed adUnit is: $adUnit ")
            return
        }

        callbacks.onAdLoadStarted(AD_PROVIDER_APPLOVIN, AD_FORMAT_BANNER)

        _adLoadingState = _adLoadingState.copy(
            applovinBannerLoading = true
        )
        isAdManagerLoading.postValue(_adLoadingState)

        val adView = MaxAdView(adUnit, MaxAdFormat.BANNER, AppLovinSdk.getInstance(context), context)

        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        adView.setExtraParameter("disable_auto_retries", "true")
        // stopAutoRefresh keeps the loaded banner from refreshing on its own, so each stored model
        // holds the ad from this load.
        adView.stopAutoRefresh()

        adView.setRevenueListener { ad ->
            printFormattedLog(
                AD_PROVIDER_APPLOVIN,
                AD_FORMAT_BANNER,
                "onRevenue for : " + ad.adUnitId + "  -- " + ad.creativeId + " -- " + adView
            )
        }

        adView.setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_BANNER, "onAdLoaded with adUnit: $adUnit")
                _adLoadingState = _adLoadingState.copy(
                    applovinBannerLoading = false
                )
                isAdManagerLoading.postValue(_adLoadingState)

                val model =
                    ApplovinBannerAdModel(adView, getTimeStamp())

                // Stored through storeAd, where non-native formats are published immediately.
                storeAd(model)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_BANNER, "onAdDisplayed with adUnit: $adUnit")
                // Revenue is reported from onAdDisplayed; the revenue listener above only logs.
                callbacks.onAdRevenuePaid(
                    ApplovinAdLog(
                        ad,
                        AD_PROVIDER_APPLOVIN,
                        adUnit,
                        AD_FORMAT_BANNER
                    )
                )
            }

            override fun onAdHidden(ad: MaxAd) {
                printFormattedLog(AD_PROVIDER_APPLOVIN, AD_FORMAT_BANNER, "onAdHidden with adUnit: $adUnit")
            }

            override fun onAdClicked(maxAd: MaxAd) {
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                printFormattedLog(
                    AD_PROVIDER_APPLOVIN, AD_FORMAT_BANNER,
                    "onAdLoadFailed adUnit: " + adUnit + " -- with: " + error
                )

                _adLoadingState = _adLoadingState.copy(
                    applovinBannerLoading = false
                )
                isAdManagerLoading.postValue(_adLoadingState)
                callbacks.onAdFailedToLoad(
                    AdFailedLoadLog(
                        AD_PROVIDER_APPLOVIN,
                        adUnit,
                        AD_FORMAT_BANNER,
                        ApplovinAdFailedLog(error)
                    )
                )
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                printFormattedLog(
                    AD_PROVIDER_APPLOVIN, AD_FORMAT_BANNER,
                    "onAdDisplayFailed adUnit: " + adUnit + " -- with: " + error
                )
            }

            override fun onAdExpanded(maxAd: MaxAd) {

            }

            override fun onAdCollapsed(maxAd: MaxAd) {

            }
        })

        adView.loadAd()
    }


    /************************************************** INIT ADS SDK **********************************************/

    private fun initGoogleAds() {
        if (config.adMobConfig == null && config.gamConfig == null) return

        // The callback mutes Google ads according to config.startMuted and runs a fill, so the
        // Google formats can now be requested.
        MobileAds.initialize(context) { status ->
            printFormattedLog(TOPIC_INIT, AD_PROVIDER_GAM, "Init done")
            MobileAds.setAppMuted(config.startMuted)
            fillUpAdList()
        }
    }

    /**
     * Applies AppLovin settings and privacy values before initializing, so they are already set
     * when the SDK starts.
     */
    private fun initApplovin(context: Context, sdkKey: String) {

        val initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, context)
            .setMediationProvider(AppLovinMediationProvider.MAX).build()

        val settings = AppLovinSdk.getInstance(context).settings
        settings.isMuted = config.startMuted
        settings.isVerboseLogging = config.enableLogging

        // The value is the MREC, BANNER and NATIVE format labels joined by commas.
        settings.setExtraParameter(
            "disable_auto_retry_ad_formats",
            MaxAdFormat.MREC.label + "," + MaxAdFormat.BANNER.label + "," + MaxAdFormat.NATIVE.label
        )

        // Added only when an AppLovin interstitial unit is configured; the unit string is the
        // value.
        config.interConfig?.applovinAdUnit?.let {
            settings.setExtraParameter(
                "disable_b2b_ad_unit_ids",
                it
            )
        }

        // Writes false only when no value has been set, so an earlier setDoNotSellMyData choice is
        // kept.
        if (AppLovinPrivacySettings.isDoNotSellSet(context).not()) {
            printFormattedLog(TOPIC_INIT, AD_PROVIDER_APPLOVIN, "Do not sell have not been set - setting it to false")
            AppLovinPrivacySettings.setDoNotSell(false, context)
        }
        // Passes the flag from this class's consent preferences, which is true when nothing has
        // been stored.
        AppLovinPrivacySettings.setHasUserConsent(getHasUserConsented(), context)

        // Initializes only once for the SDK instance. A later AdManager reuses it, though the
        // settings above are applied again.
        if (AppLovinSdk.getInstance(context).isInitialized.not()) {
            AppLovinSdk.getInstance(context).initialize(initConfig) { config ->
                printFormattedLog(TOPIC_INIT, AD_PROVIDER_APPLOVIN, "Init Done")
            }
        }
    }

    /**
     * Creates the AppLovin native loader, wires load, click, expiry and revenue callbacks, and
     * ends with a fill now that the loader exists.
     */
    private fun initApplovinNative() {
        val adUnit = config.applovinConfig?.nativeAdUnit

        if (adUnit.isNullOrBlank()) {
            printFormattedLog(AD_PROVIDER_APPLOVIN, "NATIVE", "not initializing adUnit invalid: $adUnit")
            return
        }

        nativeAdLoader = MaxNativeAdLoader(adUnit, context)
        nativeAdLoader?.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                printFormattedLog(
                    AD_PROVIDER_APPLOVIN,
                    AD_FORMAT_NATIVE,
                    "SUCCESSFULLY loaded adUnit: $adUnit -- network ${ad.networkName} -- revenue: ${ad.revenue} -- precision ${ad.revenuePrecision} -- format ${ad.format}"
                )

                // The flag is cleared before storeAd, so the fill inside storeAd can start the
                // next AppLovin native load straight away.
                _adLoadingState = _adLoadingState.copy(
                    applovinNativeLoading = false
                )
                isAdManagerLoading.postValue(_adLoadingState)

                // From here on, delayed backfill posts use backFillDelay instead of
                // initialBackFillDelay.
                firstApplovinLoad = false

                storeAd(
                    ApplovinNativeAdModel(
                        ad, nativeAdView, AdInfo(
                            adUnit
                        ), getTimeStamp()
                    )
                )
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                printFormattedLog(
                    AD_PROVIDER_APPLOVIN,
                    AD_FORMAT_NATIVE,
                    "Ad FAILED to load for $adUnit -- error $error"
                )

                _adLoadingState = _adLoadingState.copy(
                    applovinNativeLoading = false
                )
                isAdManagerLoading.postValue(_adLoadingState)

                // A failure also ends the initial delay period.
                firstApplovinLoad = false

                // Example with failThreshold 2: the second failure switches AppLovin preloading
                // off, which also blocks AppLovin MREC in canLoadAd.
                adLoadFailCounter.applovinNativeFailedLoadCounter++
                if(adLoadFailCounter.applovinNativeFailedLoadCounter >= config.failThreshold) setApplovinPreloading(false)

                handleNativeLoadFailed(APPLOVIN_NATIVE)
                callbacks.onAdFailedToLoad(
                    AdFailedLoadLog(
                        AD_PROVIDER_APPLOVIN, adUnit, AD_FORMAT_NATIVE,
                        ApplovinAdFailedLog(error)
                    )
                )
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                printFormattedLog(
                    AD_PROVIDER_APPLOVIN, AD_FORMAT_NATIVE,
                    "ad clicked adUnit: " + ad.adUnitId + " -- creativeId: " + ad.creativeId
                )
                callbacks.onAdClicked(AdClickedLog.ApplovinNativeClicked(adUnit, ad))
            }

            override fun onNativeAdExpired(ad: MaxAd) {
                printFormattedLog(
                    AD_PROVIDER_APPLOVIN, AD_FORMAT_NATIVE,
                    "ad Expired adUnit: " + ad.adUnitId + " -- creativeId: " + ad.creativeId
                )

                // Finds the held model wrapping the expired MaxAd, if it is still in the pool.
                val data =
                    adList.filterIsInstance<ApplovinNativeAdModel>().firstOrNull { it.ad == ad }

                if(data != null) {
                    adList.remove(data)
                }
                // The expired ad is destroyed even when it was already handed out. No fill
                // follows, so a replacement waits for the next store, get or preloading call.
                nativeAdLoader?.destroy(ad)
                updateAdList()
            }
        })

        // Set on the loader alongside the global setting applied in initApplovin.
        nativeAdLoader?.setExtraParameter("disable_auto_retries", "true")
        nativeAdLoader?.setRevenueListener { ad ->
            printFormattedLog(
                AD_PROVIDER_APPLOVIN, AD_FORMAT_NATIVE, "impression logged adUnit: $adUnit - revenue " + ad.revenue + " -- precision " + ad.revenuePrecision
            )
            // Paid impressions are forwarded with the AppLovin provider, the native unit and the
            // NATIVE format.
            callbacks.onAdRevenuePaid(
                ApplovinAdLog(
                    ad,
                    AD_PROVIDER_APPLOVIN,
                    adUnit,
                    AD_FORMAT_NATIVE
                )
            )
        }
        // The first fill that can request AppLovin native ads, since the fill run earlier in init
        // found nativeAdLoader still null.
        fillUpAdList()
    }

    /************************************************** UTILS **********************************************/
    private fun getTimeStamp(): Long = System.currentTimeMillis()

    /**
     * Delegates to renderNativeAd with the current native loader, which may be null when no
     * AppLovin native unit is configured.
     */
    fun renderAd(adModel: NativeAdModel, size: RenderAdSize): View? {
        return renderNativeAd(adModel, size, nativeAdLoader, context)
    }
}
