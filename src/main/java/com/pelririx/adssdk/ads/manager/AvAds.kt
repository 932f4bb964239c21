/*
 * Loads, pools and hands out ads from AppLovin MAX, AdMob and Google Ad Manager (GAM) behind one
 * manager object. Construction copies settings from the config, creates the AppLovin native and
 * interstitial loaders, starts Google Mobile Ads and runs a first fill. Loaded native, MREC and
 * adaptive ads go through storeAd into adList, which is posted to the adModelList LiveData;
 * getNativeAd and the other getters remove an ad from adList and usually call fillUpAdList to top
 * the pool up again. Per-format loading flags in _adLoadingState stop duplicate requests, and
 * per-format fail counters turn preloading off once they reach config.failThreshold. Listener
 * classes receive this instance and report results back through the internal methods, such as
 * storeAd, handleNativeLoadFailed and the banner loaded/fail-counter helpers.
 */
package com.pelririx.adssdk.ads.manager

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.pelririx.adssdk.ads.manager.Constants.Companion.GAM_EXPIRATION_TIME
import com.pelririx.adssdk.ads.manager.Constants.Companion.MAX_PRELOAD_AMOUNT
import com.pelririx.adssdk.ads.model.AdManagerCallbacks
import com.pelririx.adssdk.ads.model.PreloadingState
import com.pelririx.adssdk.ads.model.ads.ADMOB_ADAPTIVE
import com.pelririx.adssdk.ads.model.ads.ADMOB_MREC
import com.pelririx.adssdk.ads.model.ads.ADMOB_NATIVE
import com.pelririx.adssdk.ads.model.ads.APPLOVIN_MREC
import com.pelririx.adssdk.ads.model.ads.APPLOVIN_NATIVE
import com.pelririx.adssdk.ads.model.ads.AdInterstitialState
import com.pelririx.adssdk.ads.model.ads.AdLoadFailCounter
import com.pelririx.adssdk.ads.model.ads.AdLoadingState
import com.pelririx.adssdk.ads.model.ads.AdMobAdaptiveAdModel
import com.pelririx.adssdk.ads.model.ads.AdMobAppOpenAdModel
import com.pelririx.adssdk.ads.model.ads.AdMobBannerAdModel
import com.pelririx.adssdk.ads.model.ads.AdMobMrecAdModel
import com.pelririx.adssdk.ads.model.ads.AdMobNativeAdModel
import com.pelririx.adssdk.ads.model.ads.AdModel
import com.pelririx.adssdk.ads.model.ads.AdProvider
import com.pelririx.adssdk.ads.model.ads.AppOpenAdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinBannerAdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinInterstitialAdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinMrecAdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinNativeAdModel
import com.pelririx.adssdk.ads.model.ads.GAM_ADAPTIVE
import com.pelririx.adssdk.ads.model.ads.GAM_MREC
import com.pelririx.adssdk.ads.model.ads.GAM_NATIVE
import com.pelririx.adssdk.ads.model.ads.GamAdaptiveAdModel
import com.pelririx.adssdk.ads.model.ads.GamMrecAdModel
import com.pelririx.adssdk.ads.model.ads.GamNativeAdModel
import com.pelririx.adssdk.ads.model.ads.NativeAdModel
import com.pelririx.adssdk.ads.model.ads.NoAdAvailable
import com.pelririx.adssdk.ads.model.ads.Parallel
import com.pelririx.adssdk.ads.model.ads.RenderAdSize
import com.pelririx.adssdk.ads.model.ads.Sequential
import com.pelririx.adssdk.ads.model.ads.secondsSinceAdWasLoaded
import com.pelririx.adssdk.ads.model.config.AdManagerConfig
import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adshown.AdMobAdLog
import com.pelririx.adssdk.ads.model.logs.adshown.ApplovinAdLog
import com.pelririx.adssdk.ads.model.logs.adshown.GamAdLog
import com.pelririx.adssdk.ads.rendering.renderNativeAd
import com.facebook.ads.AdSettings
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.nativead.NativeAdOptions

/**
 * Each instance owns its ad pool and loading state, but the companion fields below are shared by
 * every instance, so the last one constructed decides logging and where callbacks go.
 */
class AvAds(
    internal val context: Context,
    val config: AdManagerConfig,
    adManagerCallbacks: AdManagerCallbacks
) {

    /**
     * Holds process-wide state; init overwrites both fields, so two live AvAds instances cannot
     * keep separate callback targets.
     */
    companion object {

        /**
         * Set from config.enableLogging during init and later by the instance method
         * enableLogging().
         */
        var enableLogging: Boolean = false

        /**
         * Every revenue, click and load-started report in this class goes through this with a safe
         * call, so while it is null those events are dropped silently.
         */
        var callbacks: AdManagerCallbacks? = null

        /**
         * Sets the "Do Not Sell My Data" (DNSMD) consent.
         *
         * Passes it to AppLovin, stores/removes the "gad_rdp" preference and sets
         * the Facebook "LDU" data processing option accordingly.
         */
        @JvmStatic
        fun setDoNotSellMyData(doNotSell: Boolean, context: Context) {
            AppLovinPrivacySettings.setDoNotSell(doNotSell, context)

            // The flag is written to the app's default preferences file, and clearing consent
            // removes the key instead of writing another value, so the key is present only while
            // do-not-sell is on.
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            if (doNotSell) {
                sharedPreferences.edit {
                    putInt("gad_rdp", 1)
                }
            } else {
                sharedPreferences.edit {
                    remove("gad_rdp")
                }
            }

            if (doNotSell) {
                // A non-empty option array turns the Facebook setting on; the empty array in the
                // else branch clears any earlier setting, so calling this with false undoes a
                // previous true.
                AdSettings.setDataProcessingOptions(arrayOf("LDU"), 0, 0)
            } else {
                AdSettings.setDataProcessingOptions(arrayOf())
            }
        }
    }

    // region - Avads General variables and LiveDatas
    /**
     * Preloading - has 2 layers.
     * - Global level: setNativeAdPreloading() sets preloading for every native ad type at once.
     * - Adtype level: a single setter (ex - setApplovinPreloading) only affects that type of
     * ad (ex - Applovin native, Applovin MREC).
     */

    private val preloadAmount: Int
    /**
     * Private mirror of preloadingAdsState; canLoadAd reads this field and not the LiveData,
     * because posted values arrive later on the main thread. Only setPreloadingAdState writes it,
     * so the two stay in step.
     */
    private var _preloadingAdState: PreloadingState
    /**
     * Pool of loaded ads not yet handed out, for every format together. Getters take the first
     * match with firstOrNull, so ads of one type are used in the order they were stored. Backfill
     * decisions also look at the total size of this list.
     */
    internal val adList: MutableList<AdModel> = mutableListOf()

    /**
     * display a list of ads on the UI, consume as needed.
     * .postValue()
     * **/
    private val adModelList by lazy { MutableLiveData<List<AdModel>>() }
    /**
     * Seven per-provider preloading flags that observers can watch; writes go through
     * setPreloadingAdState.
     */
    val preloadingAdsState: MutableLiveData<PreloadingState>
    /**
     * Publishes the per-format loading flags whenever setAdLoadingState changes them.
     */
    val isAdManagerLoading: MutableLiveData<AdLoadingState>
    /**
     * Per-format loading flags. Every loader checks its flag before it starts, which keeps one
     * request at a time per format. The setter is private, so changes come through
     * setAdLoadingState, which also posts the value.
     */
    internal var _adLoadingState: AdLoadingState = AdLoadingState()
        private set

    /**
     * While true, delayedUpdateAdList waits config.backFillDelay.initialBackFillDelay instead of
     * the regular backFillDelay.
     */
    internal var firstApplovinLoad = true
    /**
     * Failure counts per format, compared with config.failThreshold. setXPreloading(true) resets
     * one counter, and setNativeAdPreloading(true) replaces the whole object.
     */
    internal var adLoadFailCounter = AdLoadFailCounter()

    /**
     * Read from config on every access. A null primary never loads, and in Sequential mode it
     * counts as already failed, so only the back-fill provider is used.
     */
    private val primaryNativeAdProvider: AdProvider?
        get() = config.primaryAdProvider

    private val backFillNativeAdProvider: AdProvider?
        get() = config.secondaryAdProvider

    // endregion

    // region - Interstitial ad variables and LiveDatas
    private var applovinInterstitialAd: MaxInterstitialAd? = null

    /**
     * Observable copy of _interstitialState; setInterstitialState updates the two together.
     */
    val interstitialAdState: MutableLiveData<AdInterstitialState>
    /**
     * Interstitial ready, loading and preloading flags. loadApplovinInterstitialAd's
     * duplicate-load guard and preloadInterstitialAd read this field.
     */
    internal var _interstitialState: AdInterstitialState
        private set

    // endregion

    // region - NativeAd variables and LiveDatas
    internal var nativeAdLoader: MaxNativeAdLoader? = null
    // endregion

    init {

        // Init preloading logic
        preloadAmount = if (config.preloadAmount < MAX_PRELOAD_AMOUNT) config.preloadAmount else MAX_PRELOAD_AMOUNT

        /**
         * Preloader interstitial ad inits
         */
        _interstitialState = AdInterstitialState(
            preloadingEnabled = config.interConfig?.preloading ?: false
        )
        // preloadingEnabled is taken from config.interConfig and is false when no interstitial
        // config is given.
        interstitialAdState = MutableLiveData(_interstitialState)

        // Every provider starts enabled; setNativeAdPreloading(config.preloadingEnabled) further
        // down replaces all seven flags with the configured value.
        _preloadingAdState = PreloadingState(
            true,
            true,
            true,
            true,
            true,
            true,
            true
        )
        // These LiveDatas start with the initial objects, so observers get a value before any load
        // happens.
        preloadingAdsState = MutableLiveData(_preloadingAdState)
        isAdManagerLoading = MutableLiveData(_adLoadingState)

        // The order matters: callbacks are assigned before setNativeAdPreloading, so
        // onAdLoadStarted from the first fill reaches the listener. That first fill runs before
        // nativeAdLoader exists, so AppLovin native is skipped until initApplovinNative and the
        // MobileAds completion handler each call fillUpAdList again.
        printFormattedLog(
            "Init", "Default",
            "AVAds Initialization started"
        )

        // enable/disable logging
        enableLogging = config.enableLogging

        // setup callbacks
        callbacks = adManagerCallbacks

        // Set preloading configs
        setNativeAdPreloading(config.preloadingEnabled)

        // Init Applovin SDK, Applovin mediations, & adLoaders.
        setupApplovin(context, config)

        // Creates the AppLovin interstitial loader. If preloading is on for interstitials, the
        // first interstitial load starts here.
        initInterstitials()
        // Only starts Google Mobile Ads when an AdMob or GAM config exists; its completion handler
        // triggers another fill.
        initGoogleAds()

        // Log user consent
        logConsent(context)
        // Log config
        logConfig(config)
    }

    /**
     * Sets the shared logging flag and also AppLovin's verbose logging, so SDK logs follow the
     * same switch.
     */
    fun enableLogging(enable: Boolean) {
        enableLogging = enable
        val settings = AppLovinSdk.getInstance(context).settings
        settings.setVerboseLogging(enable)
    }

    fun showApplovinMediationDebugger() {
        AppLovinSdk.getInstance(context).showMediationDebugger()
    }

    fun showApplovinCreativeDebugger() {
        AppLovinSdk.getInstance(context).showCreativeDebugger()
    }

    // region - Interstitial ads
    // Interstitial ad
    private fun createApplovinInterAdLoader(adUnit: String?) {

        // With no ad unit, applovinInterstitialAd stays null. Later loadAd and showAd calls on it
        // are then skipped by the safe calls.
        if (adUnit.isNullOrBlank()) {
            printFormattedLog("Applovin", "INTERSTITIAL", "Not loading. Ad-unit is null or blank")
            return
        }

        /** Interstitial ad Loader **/
        applovinInterstitialAd = MaxInterstitialAd(adUnit, context)
        // The listener receives this instance, so interstitial load results can reach the internal
        // state setters below.
        applovinInterstitialAd?.setListener(ApplovinInterAdLoaderListener(adUnit, this))
        applovinInterstitialAd?.setRevenueListener { ad: MaxAd ->
            printFormattedLog(
                "Applovin", "INTERSTITIAL",
                "Impression - onRevenue paid for creativeId: ${ad.creativeId} -- network: ${ad.networkName}"
            )
            // Revenue is reported to the shared callbacks with the ad unit this loader was created
            // for.
            callbacks?.onAdRevenuePaid(ApplovinAdLog(ad, "Applovin", adUnit, "INTERSTITIAL"))
        }

        // preloading
        setInterstitialState(_interstitialState.copy(true))
        // Starts the first load only if preloading is enabled in the interstitial state.
        preloadInterstitialAd()
    }

    /**
     * Loads a GAM interstitial only when a GAM ad unit is configured. The request gets a
     * network-extras bundle for the AdMob adapter, and the loading flag is set before the
     * asynchronous load starts.
     */
    internal fun loadGamInterstitialAd(context: Context) {
        if (config.interConfig?.gamAdUnit != null) {
            val adRequest = AdManagerAdRequest.Builder()

            val extras = bundleOf(
                "rdp" to 0,
                "us_privacy" to "1YNN",
            )
            adRequest.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

            setInterstitialLoadingState(true)
            // The non-null assertions depend on the check at the top; the ad unit is read from
            // config again on each use.
            AdManagerInterstitialAd.load(
                context,
                config.interConfig!!.gamAdUnit!!,
                adRequest.build(),
                AvAdsGamInterstitialLoadCallback(config.interConfig!!.gamAdUnit!!, this)
            )
        }
    }

    /**
     * Ready GAM interstitial used as the fallback in showInterstitialAd. It is internal, so it can
     * be assigned outside this class; here it is only read and cleared.
     */
    internal var gamInterstitialAd: AdManagerInterstitialAd? = null
    private fun initInterstitials() {
        createApplovinInterAdLoader(config.interConfig?.applovinAdUnit)
    }

    /**
     * The isLoading guard stops a second request while one is in flight. The flag is set after
     * loadAd, and the method has no success or failure handling of its own; setInterstitialReady
     * and setInterstitialLoadingState are the internal ways to clear it.
     */
    fun loadApplovinInterstitialAd() {
        if (_interstitialState.isLoading) {
            printFormattedLog("Applovin", "INTERSTITIAL", "Loading skipped, already loading.")
            return
        }
        printFormattedLog("Applovin", "INTERSTITIAL", "Loading started")
        applovinInterstitialAd?.loadAd()
        callbacks?.onAdLoadStarted("Applovin", "INTERSTITIAL")
        setInterstitialLoadingState(true)
    }

    internal fun setInterstitialLoadingState(loading: Boolean) {
        setInterstitialState(_interstitialState.copy(isLoading = loading))
    }

    /**
     * Updates readiness and loading in one copy, so observers never see a half-updated state.
     */
    internal fun setInterstitialReady(isReady: Boolean, isLoading: Boolean) {
        setInterstitialState(
            _interstitialState.copy(
                isReady = isReady,
                isLoading = isLoading
            )
        )
    }

    /**
     * Preloads only the AppLovin interstitial; GAM interstitials are loaded only through
     * loadGamInterstitialAd.
     */
    internal fun preloadInterstitialAd() {
        if (_interstitialState.preloadingEnabled) {
            loadApplovinInterstitialAd()
        }
    }

    private fun isApplovinInterstitialAdAvailable(): Boolean {
        return applovinInterstitialAd?.isReady ?: false
    }

    /**
     * AppLovin is preferred when its SDK reports an ad ready; GAM is the fallback. The AppLovin
     * branch changes no state here, while the GAM branch marks the slot empty and starts the next
     * preload right away.
     */
    fun showInterstitialAd(activity: Activity) {
        if (isApplovinInterstitialAdAvailable()) {
            printFormattedLog(
                "Applovin", "INTERSTITIAL",
                "showing with adUnit: ${applovinInterstitialAd?.adUnitId} -- inter: $applovinInterstitialAd"
            )
            applovinInterstitialAd?.showAd(activity)
        } else if (gamInterstitialAd != null) {
            printFormattedLog(
                "GAM", "INTERSTITIAL",
                "showing with adUnit: ${gamInterstitialAd?.adUnitId} -- inter: $gamInterstitialAd"
            )
            gamInterstitialAd?.show(activity)
            // The shown GAM ad is used up: it is dropped and the next interstitial is preloaded.
            gamInterstitialAd = null
            setInterstitialState(_interstitialState.copy(isReady = false))
            preloadInterstitialAd()
        } else {
            printFormattedLog("Ads", "INTERSTITIAL", "no ads ready to be shown")
        }
    }

    // endregion

    // region - Exit App ad

    /**
     * Call this function to fetch an ad to be show when an app is closing.
     * Can return an Applovin ad or a GAM ad
     */
    fun getExitAppAd(): AdModel? {
        // AppLovin native is tried first. getNextGamAd may destroy expired GAM ads on the way.
        // Unlike getNativeAd, this method does not call fillUpAdList after taking an ad.
        var item: AdModel? = getNextApplovinNativeAd()
        if (item == null) {
            item = getNextGamAd()
        }

        if (item != null) {
            adList.remove(item)
        }

        // Posts the list even when no ad was found.
        updateAdList()
        return item
    }

    // endregion

    // region - Native ads Logic and LiveDatas
    fun getAdList(): MutableLiveData<List<AdModel>> {
        // The check reads the LiveData value, which postValue fills in later on the main thread,
        // so ads stored just before this call may not show yet and a fill can start anyway. That
        // fill is harmless because canLoadAd skips providers that are already loading.
        if (adModelList.value.isNullOrEmpty()) {
            /**
             * If no ads loaded
             * start loading an ad
             */
            fillUpAdList()
        }

        return adModelList
    }

    /**
     * Does nothing when no AppLovin native loader was created.
     */
    fun renderCustomTemplate(maxNativeAdView: MaxNativeAdView, maxAd: MaxAd) {
        nativeAdLoader?.render(maxNativeAdView, maxAd)
    }

    /**
     * Parallel mode tops up the primary and may also load back-fill. Sequential mode uses only one
     * of them: for example, with failThreshold 3 and APPLOVIN_NATIVE as primary, once
     * applovinNativeFailedLoadCounter reaches 3 every fill goes to the back-fill provider until
     * that counter is reset.
     */
    private fun fillUpAdList() {
        when (config.adLoadingMode) {
            Parallel -> {
                fillUpPrimaryNativeAd()
                fillUpBackFillNativeAd()
            }
            Sequential -> when {
                hasPrimaryAdProviderFailedLoad() -> {
                    fillUpBackFillNativeAd()
                }
                else -> {
                    fillUpPrimaryNativeAd()
                }
            }
        }
    }

    /**
     * The counter checked belongs to the configured primary format. AppLovin native and MREC keep
     * separate counters, but setApplovinPreloading resets both.
     */
    private fun hasPrimaryAdProviderFailedLoad() =
        when (primaryNativeAdProvider) {
            APPLOVIN_NATIVE -> adLoadFailCounter.applovinNativeFailedLoadCounter >= config.failThreshold
            APPLOVIN_MREC -> adLoadFailCounter.applovinMrecFailedLoadCounter >= config.failThreshold
            GAM_NATIVE -> adLoadFailCounter.gamNativeFailedLoadCounter >= config.failThreshold
            GAM_MREC -> adLoadFailCounter.gamMrecFailedLoadCounter >= config.failThreshold
            ADMOB_NATIVE -> adLoadFailCounter.adMobNativeFailedLoadCounter >= config.failThreshold
            ADMOB_ADAPTIVE -> adLoadFailCounter.adMobAdaptiveFailedLoadCounter >= config.failThreshold
            ADMOB_MREC -> adLoadFailCounter.adMobMrecFailedLoadCounter >= config.failThreshold
            GAM_ADAPTIVE -> adLoadFailCounter.gamAdaptiveFailedLoadCounter >= config.failThreshold
            null -> true
        }

    /**
     * Only the Sequential branch of handleNativeLoadFailed uses this check.
     */
    private fun hasSecondaryAdProviderFailedLoad() =
        when (backFillNativeAdProvider) {
            // Same rule as the primary: with failThreshold 3 a back-fill provider stops at 3
            // failures. A null back-fill counts as failed.
            APPLOVIN_NATIVE -> adLoadFailCounter.applovinNativeFailedLoadCounter >= config.failThreshold
            APPLOVIN_MREC -> adLoadFailCounter.applovinMrecFailedLoadCounter >= config.failThreshold
            GAM_NATIVE -> adLoadFailCounter.gamNativeFailedLoadCounter >= config.failThreshold
            GAM_MREC -> adLoadFailCounter.gamMrecFailedLoadCounter >= config.failThreshold
            ADMOB_NATIVE -> adLoadFailCounter.adMobNativeFailedLoadCounter >= config.failThreshold
            ADMOB_ADAPTIVE -> adLoadFailCounter.adMobAdaptiveFailedLoadCounter >= config.failThreshold
            ADMOB_MREC -> adLoadFailCounter.adMobMrecFailedLoadCounter >= config.failThreshold
            GAM_ADAPTIVE -> adLoadFailCounter.gamAdaptiveFailedLoadCounter >= config.failThreshold
            null -> true
        }

    /**
     * Loads while the stored count of the primary format is below preloadAmount. The second check
     * matters only when preloadAmount is 0 or less, where it still allows one ad. For example,
     * with preloadAmount 2 and one stored ad, 1 < 2 starts another load. canLoadAd then rejects
     * the load if one is already running or preloading is off.
     */
    private fun fillUpPrimaryNativeAd() {
        val shouldLoadPrimaryAd = shouldPreloadNativeAds(primaryNativeAdProvider) ||
                hasNoLoadedNativeAdsFromProvider(primaryNativeAdProvider)
        if (shouldLoadPrimaryAd && canLoadAd(primaryNativeAdProvider)) {
            loadNativeAd(primaryNativeAdProvider)
        }
    }

    /**
     * Back-fill loads only when the whole pool is empty, counting every format. A single stored
     * banner or app-open ad is enough to stop it.
     */
    private fun fillUpBackFillNativeAd() {
        val shouldLoadBackFillAd = hasNoLoadedNativeAdsFromProvider(backFillNativeAdProvider) &&
                adList.size == 0
        if (shouldLoadBackFillAd && canLoadAd(backFillNativeAdProvider)) {
            loadNativeAd(backFillNativeAdProvider)
        }
    }

    /**
     * Sends each provider to its format-specific loader; the adaptive formats pass
     * config.adaptiveMaxHeight as the height limit.
     */
    private fun loadNativeAd(provider: AdProvider?) {
        when (provider) {
            APPLOVIN_NATIVE -> loadApplovinNativeTemplateAd()
            APPLOVIN_MREC -> loadApplovinMrecAd()
            GAM_NATIVE -> loadGamNativeAd()
            GAM_MREC -> loadGamMrecBannerAd()
            GAM_ADAPTIVE -> singleLoadGamAdaptiveInlineBannerAd(config.adaptiveMaxHeight)
            ADMOB_NATIVE -> loadAdMobNative()
            ADMOB_ADAPTIVE -> singleLoadAdMobAdaptiveInlineBannerAd(config.adaptiveMaxHeight)
            ADMOB_MREC -> singleLoadAdMobMrecBannerAd()
            null -> Unit
        }
    }

    /**
     * Counts stored models of the provider's class against preloadAmount, which init caps at
     * MAX_PRELOAD_AMOUNT.
     */
    private fun shouldPreloadNativeAds(provider: AdProvider?) =
        when (provider) {
            APPLOVIN_NATIVE -> adList.filterIsInstance<ApplovinNativeAdModel>().size < preloadAmount
            APPLOVIN_MREC -> adList.filterIsInstance<ApplovinMrecAdModel>().size < preloadAmount
            GAM_NATIVE -> adList.filterIsInstance<GamNativeAdModel>().size < preloadAmount
            GAM_MREC -> adList.filterIsInstance<GamMrecAdModel>().size < preloadAmount
            ADMOB_NATIVE -> adList.filterIsInstance<AdMobNativeAdModel>().size < preloadAmount
            ADMOB_ADAPTIVE -> adList.filterIsInstance<AdMobAdaptiveAdModel>().size < preloadAmount
            ADMOB_MREC -> adList.filterIsInstance<AdMobMrecAdModel>().size < preloadAmount
            GAM_ADAPTIVE -> adList.filterIsInstance<GamAdaptiveAdModel>().size < preloadAmount
            null -> false
        }

    /**
     * A null provider returns false, so no load path ever starts for it.
     */
    private fun hasNoLoadedNativeAdsFromProvider(provider: AdProvider?) =
        when (provider) {
            APPLOVIN_NATIVE -> adList.none { it is ApplovinNativeAdModel }
            APPLOVIN_MREC -> adList.none { it is ApplovinMrecAdModel }
            GAM_NATIVE -> adList.none { it is GamNativeAdModel }
            GAM_MREC -> adList.none { it is GamMrecAdModel }
            ADMOB_NATIVE -> adList.none { it is AdMobNativeAdModel }
            ADMOB_ADAPTIVE -> adList.none { it is AdMobAdaptiveAdModel }
            ADMOB_MREC -> adList.none { it is AdMobMrecAdModel }
            GAM_ADAPTIVE -> adList.none { it is GamAdaptiveAdModel }
            null -> false
        }

    /**
     * A load is allowed only when that format is not already loading and its preloading flag is
     * on. AppLovin native and MREC share isApplovinPreloading, so disabling one disables both.
     */
    private fun canLoadAd(provider: AdProvider?) =
        when (provider) {
            APPLOVIN_NATIVE -> !_adLoadingState.applovinNativeLoading && _preloadingAdState.isApplovinPreloading
            APPLOVIN_MREC -> !_adLoadingState.applovinMrecLoading && _preloadingAdState.isApplovinPreloading
            GAM_NATIVE -> !_adLoadingState.gamNativeLoading && _preloadingAdState.isGamNativePreloading
            GAM_MREC -> !_adLoadingState.gamMrecLoading && _preloadingAdState.isGamMrecPreloading
            ADMOB_NATIVE -> !_adLoadingState.admobNativeLoading && _preloadingAdState.isAdMobNativePreloading
            ADMOB_ADAPTIVE -> !_adLoadingState.admobAdaptiveLoading && _preloadingAdState.isAdMobAdaptivePreloading
            ADMOB_MREC -> !_adLoadingState.admobMrecLoading && _preloadingAdState.isAdMobMrecPreloading
            GAM_ADAPTIVE -> !_adLoadingState.gamAdaptiveLoading && _preloadingAdState.isGamAdaptivePreloading
            null -> false
        }

    /**
     * Reacts only when the failing provider is the primary; back-fill failures start nothing here.
     * Parallel mode reuses the empty-pool back-fill rule. Sequential mode loads back-fill when its
     * own counter is under the threshold and none of its ads is stored; this skips canLoadAd, so
     * the preloading flag is ignored, while each loader still checks its own loading flag.
     */
    internal fun handleNativeLoadFailed(failedAd: AdProvider?) {
        failedAd ?: return

        if (failedAd == primaryNativeAdProvider) {
            when (config.adLoadingMode) {
                Parallel -> fillUpBackFillNativeAd()
                Sequential -> {
                    val shouldHandleLoadFailed = hasSecondaryAdProviderFailedLoad()
                    val shouldLoadBackFillAd = hasNoLoadedNativeAdsFromProvider(
                        backFillNativeAdProvider
                    )
                    // Back-fill can be requested here even when other formats fill the pool,
                    // because only the back-fill provider's own ads are counted.
                    if (!shouldHandleLoadFailed && shouldLoadBackFillAd) {
                        loadNativeAd(backFillNativeAdProvider)
                    }
                }
            }
        }
    }

    /**
     * Load a native ad.
     *
     * Loads an ad from the primary provider. In Parallel mode the back-fill provider
     * also starts loading when no ads are stored and it isn't already loading.
     */
    fun loadNativeAd() {
        // Calls the primary loader directly, so preloadAmount and the preloading flags are not
        // checked; only each loader's own loading guard applies.
        loadNativeAd(primaryNativeAdProvider)
        // Back-fill is added only in Parallel mode, only when the pool is empty, and only when
        // back-fill is not already loading.
        if (shouldLoadAutomaticBackFillAd()) {
            loadNativeAd(backFillNativeAdProvider)
        }
    }

    /**
     * Like fillUpBackFillNativeAd, but it checks only the loading flag, so back-fill can start
     * here even with its preloading switched off.
     */
    private fun shouldLoadAutomaticBackFillAd(): Boolean {
        val isAutomaticMode = config.adLoadingMode == Parallel
        val shouldLoadBackFillAd =
            hasNoLoadedNativeAdsFromProvider(backFillNativeAdProvider) && adList.size == 0
        val isNotLoading = when (backFillNativeAdProvider) {
            APPLOVIN_NATIVE -> !_adLoadingState.applovinNativeLoading
            APPLOVIN_MREC -> !_adLoadingState.applovinMrecLoading
            GAM_NATIVE -> !_adLoadingState.gamNativeLoading
            GAM_MREC -> !_adLoadingState.gamMrecLoading
            ADMOB_NATIVE -> !_adLoadingState.admobNativeLoading
            ADMOB_ADAPTIVE -> !_adLoadingState.admobAdaptiveLoading
            ADMOB_MREC -> !_adLoadingState.admobMrecLoading
            GAM_ADAPTIVE -> !_adLoadingState.gamAdaptiveLoading
            null -> false
        }
        return isAutomaticMode && shouldLoadBackFillAd && isNotLoading
    }

    /**
     * The first when only gathers a network name and ad unit for the log line. The second releases
     * the SDK objects. AppLovin native ads are released through nativeAdLoader, so nothing happens
     * when the loader is null, and app-open models have nothing to release.
     */
    fun destroyAd(adModel: AdModel?) {
        if (adModel != null) {
            // These empty defaults stay in place for NoAdAvailable, which has no network or ad
            // unit.
            var networkName: String? = ""
            var adUnit: String? = ""

            when (adModel) {
                is ApplovinNativeAdModel -> {
                    networkName = adModel.ad?.networkName
                    adUnit = adModel.ad?.adUnitId
                }
                is ApplovinMrecAdModel -> {
                    networkName = adModel.ad.networkName
                    adUnit = adModel.ad?.adUnitId
                }
                is AdMobAdaptiveAdModel -> {
                    networkName = "AdMob ADAPTIVE INLINE BANNER"
                    adUnit = adModel.adView.adUnitId
                }
                is AdMobBannerAdModel -> {
                    networkName = "AdMob BANNER"
                    adUnit = adModel.adView.adUnitId
                }
                is ApplovinBannerAdModel -> {
                    networkName = "Applovin BANNER"
                    adUnit = adModel.adView.adUnitId
                }
                is GamAdaptiveAdModel -> {
                    networkName = "GAM BANNER"
                    adUnit = adModel.adManagerAdView.adUnitId
                }
                is AdMobNativeAdModel -> {
                    networkName = adModel.ad.advertiser
                    adUnit = adModel.adUnit
                }
                is AdMobMrecAdModel -> {
                    networkName = "AdMob MREC"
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
                is NoAdAvailable -> Unit
            }

            printFormattedLog(
                "Ads", "Default",
                "Destroying Ad: $adUnit -- $networkName -- $adModel"
            )

            when (adModel) {
                is ApplovinNativeAdModel -> nativeAdLoader?.destroy(adModel.ad)
                is ApplovinMrecAdModel -> adModel.adView.destroy()
                is GamNativeAdModel -> adModel.ad.destroy()
                is AdMobNativeAdModel -> adModel.ad.destroy()
                is GamMrecAdModel -> adModel.adManagerAdView.destroy()
                is AdMobAppOpenAdModel -> Unit
                is AdMobAdaptiveAdModel -> adModel.adView.destroy()
                is AdMobBannerAdModel -> adModel.adView.destroy()
                is AdMobMrecAdModel -> adModel.adView.destroy()
                is ApplovinBannerAdModel -> adModel.adView.destroy()
                is GamAdaptiveAdModel -> adModel.adManagerAdView.destroy()
                is ApplovinInterstitialAdModel -> adModel.ad.destroy()
                is NoAdAvailable -> Unit
            }

            // Ads already handed out were removed by their getter, so destroying them later does
            // not post the list again.
            if (adList.contains(adModel)) {
                adList.remove(adModel)
                updateAdList()
            }
        }
    }

    /**
     * Adds the ad to the pool, posts the list now or after the back-fill delay, then tops the pool
     * up. Null models are logged and ignored, so they never reach adList.
     */
    internal fun storeAd(adModel: AdModel?) {
        if (adModel == null) {
            printFormattedLog(
                "Ads", "Default",
                "Trying to store a null ad model"
            )
            return
        }

        adList.add(adModel)

        // In Parallel mode, ads of the primary format post at once and other native and MREC ads
        // wait for the back-fill delay. For example, with GAM_NATIVE as primary, a stored
        // ApplovinNativeAdModel posts late. The ad is already in adList, so getNativeAd can still
        // take it before the delayed post.
        when (config.adLoadingMode) {
            Sequential -> {
                updateAdList()
            }
            Parallel -> when (adModel) {
                is ApplovinNativeAdModel -> {
                    if (primaryNativeAdProvider == APPLOVIN_NATIVE) {
                        updateAdList()
                    } else {
                        delayedUpdateAdList()
                    }
                }
                is ApplovinMrecAdModel -> {
                    if (primaryNativeAdProvider == APPLOVIN_MREC) {
                        updateAdList()
                    } else {
                        delayedUpdateAdList()
                    }
                }
                is GamNativeAdModel -> {
                    if (primaryNativeAdProvider == GAM_NATIVE) {
                        updateAdList()
                    } else {
                        delayedUpdateAdList()
                    }
                }
                is GamMrecAdModel -> {
                    if (primaryNativeAdProvider == GAM_MREC) {
                        updateAdList()
                    } else {
                        delayedUpdateAdList()
                    }
                }
                is AdMobNativeAdModel -> {
                    if (primaryNativeAdProvider == ADMOB_NATIVE) {
                        updateAdList()
                    } else {
                        delayedUpdateAdList()
                    }
                }
                else -> updateAdList()
            }
        }
        // Each successful store starts the next top-up, so loads chain until preloadAmount is
        // reached or canLoadAd refuses.
        fillUpAdList()
    }

    /**
     * Posts the whole adList after the delay, so it also includes anything stored in the meantime.
     */
    private fun delayedUpdateAdList() {

        printFormattedLog(
            "Backfill", "Ads",
            "Started ${config.backFillDelay.backFillDelay}  -- First Applovin load $firstApplovinLoad"
        )

        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        Handler().postDelayed(
            {
                printFormattedLog(
                    "Backfill", "Ads",
                    "Done ${config.backFillDelay.backFillDelay}  -- First Applovin load $firstApplovinLoad"
                )
                updateAdList()
            },
            if (firstApplovinLoad) config.backFillDelay.initialBackFillDelay else config.backFillDelay.backFillDelay
        )
    }

    internal fun updateAdList() {
        // Posts the adList object itself, and postValue may be called from any thread. Several
        // posts made before the main thread runs are delivered as the last one only.
        adModelList.postValue(adList)
    }

    fun destroyAdsManager() {
        // destroyAd removes the ad from adList, so iterate over a copy
        adList.toList().forEach { destroyAd(it) }
        // The AppLovin native loader and both interstitials are released too.
        nativeAdLoader?.destroy()
        // With the loader cleared, loadApplovinNativeTemplateAd and renderCustomTemplate become
        // no-ops, and renderAd receives null.
        nativeAdLoader = null
        applovinInterstitialAd?.destroy()
        applovinInterstitialAd = null
        gamInterstitialAd = null
    }

    // endregion

    // region - Consent
    fun setUserConsented(consentGiven: Boolean) {
        // Stored under its own private preferences file, apart from the default preferences used
        // by setDoNotSellMyData; apply writes the value to disk in the background.
        context.getSharedPreferences(
            "prefConsent",
            Context.MODE_PRIVATE
        ).edit()
            .putBoolean("prefConsentValue", consentGiven)
            .apply()
    }

    // endregion

    // region - loading state setters
    internal fun setInterstitialState(value: AdInterstitialState) {
        // The field changes at once while the LiveData gets the value later, so internal decisions
        // read the field and not interstitialAdState.value.
        _interstitialState = value
        interstitialAdState.postValue(_interstitialState)
    }

    internal fun setAdLoadingState(value: AdLoadingState) {
        // Same pattern for loading flags; every loader's duplicate guard reads _adLoadingState.
        _adLoadingState = value
        isAdManagerLoading.postValue(_adLoadingState)
    }

    private fun setPreloadingAdState(value: PreloadingState) {
        // Same pattern for the preloading flags that canLoadAd checks.
        _preloadingAdState = value
        preloadingAdsState.postValue(_preloadingAdState)
    }

    // endregion

    // region - Preloading methods

    /**
     * Call setXXPreloading(true) for an ad type to enable its preloading;
     * this also resets the fail counter of that ad type.
     */

    fun setAdMobNativePreloading(autoPreload: Boolean) {
        // Turning preloading off only makes canLoadAd refuse new loads; stored ads stay in adList,
        // and a load already in flight is not cancelled. The fail-counter helpers call these
        // setters with false once a counter reaches the threshold.
        setPreloadingAdState(_preloadingAdState.copy(isAdMobNativePreloading = autoPreload))
        if (autoPreload) {
            adLoadFailCounter.adMobNativeFailedLoadCounter = 0
            fillUpAdList()
        }
    }

    fun setAdMobAdaptivePreloading(autoPreload: Boolean) {
        // Same pattern as the other setters, for the AdMob adaptive format.
        setPreloadingAdState(_preloadingAdState.copy(isAdMobAdaptivePreloading = autoPreload))
        if (autoPreload) {
            adLoadFailCounter.adMobAdaptiveFailedLoadCounter = 0
            fillUpAdList()
        }
    }

    fun setAdMobMrecPreloading(autoPreload: Boolean) {
        // Same pattern, for the AdMob MREC format.
        setPreloadingAdState(_preloadingAdState.copy(isAdMobMrecPreloading = autoPreload))
        if (autoPreload) {
            adLoadFailCounter.adMobMrecFailedLoadCounter = 0
            fillUpAdList()
        }
    }

    fun setGamMrecPreloading(autoPreload: Boolean) {
        // Same pattern, for the GAM MREC format.
        setPreloadingAdState(_preloadingAdState.copy(isGamMrecPreloading = autoPreload))
        if (autoPreload) {
            adLoadFailCounter.gamMrecFailedLoadCounter = 0
            fillUpAdList()
        }
    }

    fun setGamAdaptivePreloading(autoPreload: Boolean) {
        // Same pattern, for the GAM adaptive format.
        setPreloadingAdState(_preloadingAdState.copy(isGamAdaptivePreloading = autoPreload))
        if (autoPreload) {
            adLoadFailCounter.gamAdaptiveFailedLoadCounter = 0
            fillUpAdList()
        }
    }

    fun setGamNativePreloading(autoPreload: Boolean) {
        // Same pattern, for the GAM native format.
        setPreloadingAdState(_preloadingAdState.copy(isGamNativePreloading = autoPreload))
        if (autoPreload) {
            adLoadFailCounter.gamNativeFailedLoadCounter = 0
            fillUpAdList()
        }
    }

    fun setApplovinPreloading(autoPreload: Boolean) {
        // One flag controls both AppLovin formats, so enabling it resets both counters. An
        // AppLovin MREC failure streak that reaches the threshold therefore also stops AppLovin
        // native loads.
        setPreloadingAdState(_preloadingAdState.copy(isApplovinPreloading = autoPreload))
        if (autoPreload) {
            adLoadFailCounter.applovinNativeFailedLoadCounter = 0
            adLoadFailCounter.applovinMrecFailedLoadCounter = 0
            fillUpAdList()
        }
    }

    fun setInterstitialsPreloading(autoPreload: Boolean) {
        // Enabling calls loadApplovinInterstitialAd directly, which still skips the call while a
        // load is already running.
        setInterstitialState(_interstitialState.copy(preloadingEnabled = autoPreload))
        if (autoPreload) {
            loadApplovinInterstitialAd()
        }
    }

    /**
     * Sets all seven provider flags at once. Only enabling replaces the counters and refills;
     * disabling leaves the counters as they are.
     */
    fun setNativeAdPreloading(autoPreload: Boolean) {
        setPreloadingAdState(
            PreloadingState(
                autoPreload, autoPreload, autoPreload,
                autoPreload, autoPreload, autoPreload, autoPreload
            )
        )
        if (autoPreload) {
            adLoadFailCounter = AdLoadFailCounter()
            fillUpAdList()
        }
    }

    // endregion

    // region - Fetch/Get Ads
    fun getNativeAd(): AdModel {
        // Tries the primary first, then back-fill, then a NoAdAvailable placeholder. For example,
        // with GAM_NATIVE as primary holding only an expired ad and AppLovin back-fill,
        // getNextGamAd destroys the expired ad and returns null, so an AppLovin ad is returned.
        try {
            val item: AdModel = getNextNativeAd(primaryNativeAdProvider) ?:
                    getNextNativeAd(backFillNativeAdProvider) ?:
                    NoAdAvailable(
                        "No ads loaded",
                        getTimeStamp()
                    )

            // A placeholder is never in adList, so the list changes and is posted only for a real
            // ad.
            if (item !is NoAdAvailable) {
                adList.remove(item)
                updateAdList()
            }

            // Refills even when nothing was available, so asking for an ad also restarts loading.
            fillUpAdList()

            return item
        } catch (e: Exception) {
            // On any exception the caller gets a placeholder, and loading is still restarted.
            fillUpAdList()
            return NoAdAvailable(
                "No ads loaded",
                getTimeStamp()
            )
        }
    }

    /**
     * Same provider mapping as loadNativeAd; GAM native and MREC go through the expiry checks
     * below.
     */
    private fun getNextNativeAd(provider: AdProvider?) =
        when (provider) {
            APPLOVIN_NATIVE -> getNextApplovinNativeAd()
            APPLOVIN_MREC -> getNextApplovinMrecAd()
            GAM_NATIVE -> getNextGamAd()
            GAM_MREC -> getNextGamMrecAd()
            ADMOB_NATIVE -> getNextAdMobNativeAd()
            ADMOB_ADAPTIVE -> getNextAdMobAdaptiveAd()
            ADMOB_MREC -> getNextAdMobMrecAd()
            GAM_ADAPTIVE -> getNextGamAdaptiveAd()
            null -> null
        }

    /**
     * The splash banner only comes from AdMob
     */
    fun getSplashBanner(): AdModel {
        // Takes an AdMobAdaptiveAdModel from the shared pool. When none is stored, the non-null
        // assertion throws and the catch returns a placeholder. No refill is started here.
        try {
            val item = getNextAdMobBannerAd()
            if (item != null) {
                adList.remove(item)
                updateAdList()
            }
            return item!!
        } catch (e: Exception) {
            return NoAdAvailable(
                "No ads loaded",
                getTimeStamp()
            )
        }
    }

    /**
     * Matches any AppOpenAdModel; an empty pool ends in the same thrown-and-caught placeholder
     * path as getSplashBanner.
     */
    fun getAppOpenAd(): AdModel {
        try {
            val item = getNextAppOpenAd()

            if (item != null) {
                adList.remove(item)
                updateAdList()
            }

            return item!!
        } catch (e: Exception) {
            return NoAdAvailable(
                "No ads loaded",
                getTimeStamp()
            )
        }
    }

    /**
     * Order of preference: AppLovin banner, then AdMob adaptive, then GAM adaptive. The adaptive
     * models are the same ones that getNativeAd serves for ADAPTIVE providers, so the two getters
     * draw from one pool.
     */
    fun getNextBannerAd(): AdModel {
        try {
            var item = getNextApplovinBannerAd()
            if (item == null) {
                item = getNextAdMobBannerAd()
                if (item == null) {
                    item = getNextGamBannerAd()
                }
            }

            if (item == null) {
                return NoAdAvailable(
                    "No ads loaded",
                    getTimeStamp()
                )
            }

            adList.remove(item)
            updateAdList()

            return item
        } catch (e: Exception) {
            return NoAdAvailable(
                "No ads loaded",
                getTimeStamp()
            )
        }
    }

    private fun getNextAppOpenAd(): AdModel? {
        // Matches on the AppOpenAdModel type, so any stored subtype of it is found.
        return adList.firstOrNull { it is AppOpenAdModel }
    }

    private fun getNextGamAdaptiveAd(): AdModel? {
        return adList.firstOrNull { it is GamAdaptiveAdModel }
    }

    private fun getNextAdMobAdaptiveAd(): AdModel? {
        return adList.firstOrNull { it is AdMobAdaptiveAdModel }
    }

    private fun getNextAdMobMrecAd(): AdModel? {
        return adList.firstOrNull { it is AdMobMrecAdModel }
    }

    private fun getNextApplovinNativeAd(): AdModel? {
        return adList.firstOrNull { it is ApplovinNativeAdModel }
    }

    private fun getNextApplovinMrecAd(): AdModel? {
        return adList.firstOrNull { it is ApplovinMrecAdModel }
    }

    private fun getNextAdMobNativeAd(): AdModel? {
        return adList.firstOrNull { it is AdMobNativeAdModel }
    }

    /**
     * Takes the oldest stored GAM native ad and checks its age against GAM_EXPIRATION_TIME.
     */
    private fun getNextGamAd(): AdModel? {
        val item = adList
            .filterIsInstance<GamNativeAdModel>()
            .firstOrNull() ?: return null

        /**
         * Ads loaded 3300 seconds (55 minutes) ago or more are
         * destroyed and the next one is taken instead.
         */
        val adAge = item.secondsSinceAdWasLoaded()
        if (adAge >= GAM_EXPIRATION_TIME) {
            destroyExpiredGamAd(item, "NATIVE")
            // The expired ad is removed before the recursion, so each call looks at a shorter
            // list, and the recursion ends at a fresh ad or at null.
            return getNextGamAd()
        }

        return item
    }

    /**
     * Same expiry logic as getNextGamAd, for GAM MREC views.
     */
    private fun getNextGamMrecAd(): AdModel? {
        val item = adList
            .filterIsInstance<GamMrecAdModel>()
            .firstOrNull() ?: return null

        /**
         * Ads loaded 3300 seconds (55 minutes) ago or more are
         * destroyed and the next one is taken instead.
         */
        val adAge = item.secondsSinceAdWasLoaded()
        if (adAge >= GAM_EXPIRATION_TIME) {
            destroyExpiredGamAd(item, "MREC")
            return getNextGamMrecAd()
        }

        return item
    }

    /**
     * Releases the expired ad, removes it from the pool and posts the list. The fill at the end is
     * called once per expired ad, so a replacement load can start while the getter is still
     * searching.
     */
    private fun destroyExpiredGamAd(data: NativeAdModel, format: String) {
        printFormattedLog(
            "Ads", "GAM",
            "$format " + "Ad was expired destroying adUnit: ${data.adUnit}- Seconds since load: ${
                data.secondsSinceAdWasLoaded()
            }\""
        )
        destroyAd(data)
        adList.remove(data)
        updateAdList()
        fillUpAdList()
    }

    /**
     * Check existence of any preloaded ad and return it
     * null => no currently preloaded ad
     */
    private fun getNextApplovinInterstitialAd(): AdModel? {
        return adList.firstOrNull { it is ApplovinInterstitialAdModel }
    }

    /**
     * Check existence of any preloaded ad and return it
     * null => no currently preloaded ad
     */
    private fun getNextGamBannerAd(): AdModel? {
        return adList.firstOrNull { it is GamAdaptiveAdModel }
    }

    private fun getNextAdMobBannerAd(): AdModel? {
        // Same lookup as getNextAdMobAdaptiveAd, used by the banner getters.
        return adList.firstOrNull { it is AdMobAdaptiveAdModel }
    }

    private fun getNextApplovinBannerAd(): AdModel? {
        return adList.firstOrNull { it is ApplovinBannerAdModel }
    }
    // endregion

    // region - Native Ad loading
    private fun loadGamNativeAd() {
        // The checks run in order: no ad unit, then already loading. The log line is printed
        // before the loading check, so it also appears for skipped calls.
        val adUnit = config.gamConfig?.nativeAdUnit
        if (adUnit.isNullOrBlank()) {
            printFormattedLog(
                "GAM", "NATIVE", "Not loading. Adunit null or blank: $adUnit"
            )
            return
        }
        printFormattedLog(
            "GAM", "NATIVE",
            "loading started. Already loading: $_adLoadingState"
        )

        if (_adLoadingState.gamNativeLoading) return

        // The flag is set before the request. Nothing in this method clears it, so until it is
        // reset, both the guard above and canLoadAd block further GAM native loads.
        setAdLoadingState(_adLoadingState.copy(gamNativeLoading = true))

        // Video ads start muted or not according to config.startMuted, matching the app-level mute
        // set after SDK init.
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(config.startMuted)
            .build()
        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        val loader = AdLoader.Builder(context, adUnit)
            .forNativeAd { nativeAd ->
                nativeAd.setOnPaidEventListener { adValue ->
                    printFormattedLog(
                        "GAM", "NATIVE",
                        "Impression logged for adUnit: $adUnit revenue: ${adValue.valueMicros}" +
                                " -- currency ${adValue.currencyCode} -- precision ${adValue.precisionType}"
                    )
                    callbacks?.onAdRevenuePaid(GamAdLog(adUnit, "GAM", "NATIVE", adValue, nativeAd))
                }
                // Each loaded ad is timestamped, and getNextGamAd later uses that timestamp to
                // find expired ads.
                storeAd(GamNativeAdModel(nativeAd, adUnit, getTimeStamp()))
            }
            .withAdListener(AvAdsGamNativeAdListener(adUnit, this))
            .withNativeAdOptions(adOptions)
            .build()
        // The request is a plain AdRequest built with no extras.
        loader.loadAd(AdRequest.Builder().build())
        callbacks?.onAdLoadStarted("GAM", "NATIVE")
    }

    private fun loadApplovinNativeTemplateAd() {
        // Skips silently when a load is running or when setupApplovin created no loader because no
        // native ad unit was configured.
        if (!_adLoadingState.applovinNativeLoading && nativeAdLoader != null) {
            printFormattedLog(
                "Applovin", "NATIVE",
                "Loading started"
            )
            setAdLoadingState(_adLoadingState.copy(applovinNativeLoading = true))
            nativeAdLoader?.loadAd()
            callbacks?.onAdLoadStarted("Applovin", "NATIVE")
        }
    }

    private fun loadAdMobNative() {
        // Same guard order as the GAM native loader, with no video options. Unlike the GAM native
        // path, no onAdLoadStarted is sent.
        val adUnit = config.adMobConfig?.nativeAdUnit
        if (adUnit.isNullOrBlank()) {
            printFormattedLog(
                "AdMob", "NATIVE",
                "Loading no started. Adunit null or blank: $adUnit"
            )
            return
        }

        if (_adLoadingState.admobNativeLoading) return

        // Nothing in this method clears this flag; AdMobNativeAdListener is passed this instance,
        // and setAdMobLoadingState is the internal setter for it.
        setAdLoadingState(_adLoadingState.copy(admobNativeLoading = true))

        val loader: AdLoader = AdLoader.Builder(context, adUnit)
            .forNativeAd { ad ->
                ad.setOnPaidEventListener { adValue ->
                    printFormattedLog(
                        "AdMob", "NATIVE",
                        "Impression logged for adUnit: $adUnit revenue: ${adValue.valueMicros}" +
                                " -- currency ${adValue.currencyCode} -- precision ${adValue.precisionType}"
                    )
                    callbacks?.onAdRevenuePaid(AdMobAdLog(adUnit, "AdMob", "NATIVE", adValue, ad))
                }
                storeAd(AdMobNativeAdModel(ad, adUnit, getTimeStamp()))
            }
            .withAdListener(AdMobNativeAdListener(adUnit, this))
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        loader.loadAd(AdRequest.Builder().build())
    }
    // endregion

    // region - Banner ads
    fun loadAppOpenAd() {
        // There is no loading-flag guard, so each call starts a new request. The callback gets
        // this instance, and getAppOpenAd later takes any AppOpenAdModel from the pool.
        val adUnit = config.appOpenAdAdUnit
        if (adUnit.isNullOrBlank()) {
            printFormattedLog("AdMob", "AOA", "Adunit is null or blank: $adUnit")
            return
        }
        val request: AdRequest = AdRequest.Builder().build()

        printFormattedLog("AdMob", "AOA", "Starting to load AOA with adUnit: $adUnit")
        AppOpenAd.load(context, adUnit, request, AdMobAppOpenAdLoadCallback(adUnit, this))
    }

    /**
     * The public single loaders skip canLoadAd and the preloading flags; only the loading-flag
     * check in loadAdMobBanner or loadGamBanner applies.
     */
    fun singleLoadAdMobAdaptiveInlineBannerAd(height: Int?) {
        loadAdMobBanner(config.adMobConfig?.adMobAdaptiveInlineAdUnit, "ADAPTIVE INLINE BANNER", height)
    }

    fun singleLoadAdMobMrecBannerAd() {
        loadAdMobBanner(config.adMobConfig?.adMobMrecAdUnit, "MREC")
    }

    fun singleLoadGamAdaptiveInlineBannerAd(height: Int?) {
        loadGamBanner(config.gamConfig?.adaptiveInlineAdUnit, "ADAPTIVE INLINE BANNER", height)
    }

    fun singleLoadGamMrecBannerAd() {
        loadGamBanner(config.gamConfig?.mRECAdUnit, "MREC")
    }

    /**
     * formatTag must exactly match ADAPTIVE INLINE BANNER or MREC. Any other tag reads as not
     * loading and leaves every flag untouched.
     */
    private fun loadAdMobBanner(adUnit: String?, formatTag: String, height: Int? = null) {
        if (adUnit.isNullOrBlank()) {
            printFormattedLog(
                "AdMob", formatTag,
                "Ad not loading. Ad unit is blank or null: $adUnit"
            )
            return
        }
        val isLoading = when (formatTag) {
            "NATIVE" -> _adLoadingState.admobNativeLoading
            "ADAPTIVE INLINE BANNER" -> _adLoadingState.admobAdaptiveLoading
            "MREC" -> _adLoadingState.admobMrecLoading
            else -> false
        }
        if (isLoading) {
            printFormattedLog(
                "AdMob", formatTag,
                "already loading, not starting loading"
            )
            return
        }

        printFormattedLog(
            "AdMob", formatTag,
            "Starting to load ad"
        )

        // The flag is set before the view is created, so a second call that arrives right away is
        // turned back.
        setAdMobLoadingState(true, formatTag)

        val adView = createAdMobAdView(formatTag, adUnit, height, context) ?: return

        // The listener receives the view and this instance, so a loaded view can be handed to
        // setAdMobBannerViewLoaded.
        adView.setAdListener(AdMobBannerListener(formatTag, adUnit, this, adView))
    }

    /**
     * Same flow as loadAdMobBanner, but it uses GAM views and the GAM loading flags.
     */
    private fun loadGamBanner(adUnit: String?, formatTag: String, height: Int? = null) {
        if (adUnit.isNullOrBlank()) {
            printFormattedLog(
                "GAM", formatTag,
                "Ad not loading. Ad unit is blank or null: $adUnit"
            )
            return
        }
        val isLoading = when (formatTag) {
            "NATIVE" -> _adLoadingState.gamNativeLoading
            "ADAPTIVE INLINE BANNER" -> _adLoadingState.gamAdaptiveLoading
            "MREC" -> _adLoadingState.gamMrecLoading
            else -> false
        }
        if (isLoading) {
            printFormattedLog(
                "GAM", "ADAPTIVE INLINE BANNER",
                "already loading, not starting loading"
            )
            return
        }

        printFormattedLog(
            "GAM", formatTag, "Starting to load ad"
        )

        setGamLoadingState(true, formatTag)

        val adView = createGamAdView(formatTag, adUnit, height, context) ?: return

        adView.setAdListener(GamBannerListener(formatTag, adUnit, this, adView))
    }

    /**
     * Example with failThreshold 3: the third failure makes the counter 3, and 3 >= 3 turns that
     * format's preloading off. Later failures keep counting, and the counter only returns to 0
     * when preloading is enabled again. Unknown tags change nothing.
     */
    internal fun setIncrementAdMobFailCounter(formatTag: String) {
        when (formatTag) {
            "NATIVE" -> {
                adLoadFailCounter.adMobNativeFailedLoadCounter++
                if (adLoadFailCounter.adMobNativeFailedLoadCounter >= config.failThreshold) {
                    setAdMobNativePreloading(false)
                }
            }
            "ADAPTIVE INLINE BANNER" -> {
                adLoadFailCounter.adMobAdaptiveFailedLoadCounter++
                if (adLoadFailCounter.adMobAdaptiveFailedLoadCounter >= config.failThreshold) {
                    setAdMobAdaptivePreloading(false)
                }
            }
            "MREC" -> {
                adLoadFailCounter.adMobMrecFailedLoadCounter++
                if (adLoadFailCounter.adMobMrecFailedLoadCounter >= config.failThreshold) {
                    setAdMobMrecPreloading(false)
                }
            }
        }
    }

    /**
     * GAM version of the same counting rule, with the same threshold example.
     */
    internal fun setIncrementGamFailCounter(formatTag: String) {
        when (formatTag) {
            "NATIVE" -> {
                adLoadFailCounter.gamNativeFailedLoadCounter++
                if (adLoadFailCounter.gamNativeFailedLoadCounter >= config.failThreshold) {
                    setGamNativePreloading(false)
                }
            }
            "ADAPTIVE INLINE BANNER" -> {
                adLoadFailCounter.gamAdaptiveFailedLoadCounter++
                if (adLoadFailCounter.gamAdaptiveFailedLoadCounter >= config.failThreshold) {
                    setGamAdaptivePreloading(false)
                }
            }
            "MREC" -> {
                adLoadFailCounter.gamMrecFailedLoadCounter++
                if (adLoadFailCounter.gamMrecFailedLoadCounter >= config.failThreshold) {
                    setGamMrecPreloading(false)
                }
            }
        }
    }

    /**
     * Tags other than the three listed are ignored without changing any state.
     */
    internal fun setAdMobLoadingState(loading: Boolean, adFormatTag: String) {
        when (adFormatTag) {
            "NATIVE" -> setAdLoadingState(_adLoadingState.copy(admobNativeLoading = loading))
            "ADAPTIVE INLINE BANNER" -> setAdLoadingState(_adLoadingState.copy(admobAdaptiveLoading = loading))
            "MREC" -> setAdLoadingState(_adLoadingState.copy(admobMrecLoading = loading))
        }
    }

    internal fun setGamLoadingState(loading: Boolean, adFormatTag: String) {
        when (adFormatTag) {
            "NATIVE" -> setAdLoadingState(_adLoadingState.copy(gamNativeLoading = loading))
            "ADAPTIVE INLINE BANNER" -> setAdLoadingState(_adLoadingState.copy(gamAdaptiveLoading = loading))
            "MREC" -> setAdLoadingState(_adLoadingState.copy(gamMrecLoading = loading))
        }
    }

    /**
     * Clears the loading flag before storing, so the fill inside storeAd can request the next view
     * of this format.
     */
    internal fun setAdMobBannerViewLoaded(
        adView: AdView,
        adUnit: String,
        adFormatTag: String
    ) {
        setAdMobLoadingState(false, adFormatTag)

        printFormattedLog(
            "AdMob", adFormatTag, "onAdLoaded with adUnit: $adUnit"
        )
        // Replaces the load-time listener with one for an already loaded view, so later events
        // from the shown banner no longer reach the loading logic.
        adView.setAdListener(getAdLoadedAdListener(adUnit, "AdMob", adFormatTag))
        adView.setOnPaidEventListener(getOnPaidEventListener(adUnit, "AdMob", adFormatTag))
        // Only adaptive and MREC tags create a model; a NATIVE tag stores nothing here.
        when (adFormatTag) {
            "ADAPTIVE INLINE BANNER" -> storeAd(
                AdMobAdaptiveAdModel(
                    adFormatTag,
                    adView,
                    getTimeStamp()
                )
            )
            "MREC" -> storeAd(AdMobMrecAdModel(adFormatTag, adView, getTimeStamp()))
        }
        fillUpAdList()
    }

    internal fun setGamBannerViewLoaded(
        adView: AdManagerAdView,
        adUnit: String,
        adFormatTag: String
    ) {
        // GAM version of setAdMobBannerViewLoaded, with the same order of steps.
        setGamLoadingState(false, adFormatTag)

        printFormattedLog(
            "GAM", adFormatTag, "onAdLoaded with adUnit: $adUnit"
        )
        adView.setAdListener(getAdLoadedAdListener(adUnit, "GAM", adFormatTag))
        adView.setOnPaidEventListener(getOnPaidEventListener(adUnit, "GAM", adFormatTag))
        when (adFormatTag) {
            "ADAPTIVE INLINE BANNER" -> storeAd(
                GamAdaptiveAdModel(adView, getTimeStamp())
            )
            "MREC" -> storeAd(GamMrecAdModel(adView, getTimeStamp()))
        }
        fillUpAdList()
    }

    /**
     * The anchor banner never enters adList. It is sized from the container by
     * getAdMobBannerAdSize, added straight to the container, and it has no loading-flag guard.
     */
    fun loadAdMobAdaptiveAnchorBannerAd(container: ViewGroup) {
        val adUnit = config.adMobConfig?.adMobAdaptiveAnchorAdUnit
        if (adUnit.isNullOrBlank()) {
            printFormattedLog(
                "AdMob", "ADAPTIVE ANCHOR BANNER",
                "Ad loading no starting. Ad unit is blank or null: $adUnit"
            )
            return
        }

        val adView = AdView(context)
        adView.adUnitId = adUnit
        adView.setAdSize(getAdMobBannerAdSize(container))
        printFormattedLog(
            "AdMob", "ADAPTIVE ANCHOR BANNER",
            "Starting loading ad with adUnit: $adUnit"
        )
        adView.loadAd(AdRequest.Builder().build())
        adView.setAdListener(AdMobAdaptiveAnchorBannerListener(adUnit))
        container.addView(adView)
    }

    /**
     * MREC
     */
    private fun loadGamMrecBannerAd() {
        // Same as singleLoadGamMrecBannerAd but private; native loading reaches it through
        // loadNativeAd.
        val adUnit = config.gamConfig?.mRECAdUnit
        loadGamBanner(adUnit, "MREC")
    }

    /**
     * Applovin MREC
     */
    private fun loadApplovinMrecAd() {
        // Each load creates a new MaxAdView, which is kept only when onAdLoaded stores it in a
        // model.
        val adUnit = config.applovinConfig?.mrecAdUnit
        if (adUnit == null) {
            printFormattedLog("Applovin", "MREC", "adunit is null, not starting loading")
            return
        }
        if (_adLoadingState.applovinMrecLoading) {
            printFormattedLog(
                "Applovin", "MREC",
                "already loading, not starting loading"
            )
            return
        }
        printFormattedLog("Applovin", "MREC", "Starting to load ad")
        // The flag is set before the view exists, and onAdLoaded or onAdLoadFailed clears it.
        setAdLoadingState(_adLoadingState.copy(applovinMrecLoading = true))
        val adView = createApplovinMrecAdView(adUnit)
        adView.loadAd()
    }

    private fun createApplovinMrecAdView(adUnit: String): MaxAdView {
        val adView = MaxAdView(adUnit, MaxAdFormat.MREC, context)
        adView.setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                printFormattedLog(
                    "Applovin", "MREC",
                    "onAdLoaded for ad: ${ad.networkName} -- ${ad.creativeId}"
                )
                // storeAd runs while applovinMrecLoading is still true, so its internal fill
                // cannot start another MREC. The fill after the flag is cleared is the one that
                // can.
                storeAd(ApplovinMrecAdModel(adView, ad, getTimeStamp()))
                setAdLoadingState(_adLoadingState.copy(applovinMrecLoading = false))
                fillUpAdList()
            }

            override fun onAdDisplayed(ad: MaxAd) {
                printFormattedLog(
                    "Applovin", "MREC",
                    "onAdDisplayed for ad ${ad.networkName} -- ${ad.creativeId}"
                )
            }

            override fun onAdHidden(ad: MaxAd) {
                printFormattedLog("Applovin", "MREC", "onAdHidden")
            }

            override fun onAdClicked(ad: MaxAd) {
                printFormattedLog("Applovin", "MREC", "onAdClicked")
                callbacks?.onAdClicked(AdClickedLog.ApplovinMrecClicked(adUnit, ad))
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                printFormattedLog("Applovin", "MREC", "onAdLoadFailed")
                // When the threshold is reached, setApplovinPreloading(false) stops AppLovin
                // native as well, since both share one flag.
                adLoadFailCounter.applovinMrecFailedLoadCounter++
                if (adLoadFailCounter.applovinMrecFailedLoadCounter >= config.failThreshold) {
                    setApplovinPreloading(false)
                }
                // The flag is cleared before handleNativeLoadFailed, so any back-fill decision
                // sees the current loading state.
                setAdLoadingState(_adLoadingState.copy(applovinMrecLoading = false))
                handleNativeLoadFailed(APPLOVIN_MREC)
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                printFormattedLog(
                    "Applovin", "MREC", "onAdDisplayFailed"
                )
            }

            override fun onAdExpanded(ad: MaxAd) {
                printFormattedLog("Applovin", "MREC", "onAdExpanded")
            }

            override fun onAdCollapsed(ad: MaxAd) {
                printFormattedLog("Applovin", "MREC", "onAdCollapsed")
            }
        })

        // Revenue for the stored MREC is reported with the ad unit captured when the view was
        // created.
        adView.setRevenueListener { ad ->

            callbacks?.onAdRevenuePaid(ApplovinAdLog(ad, "Applovin", adUnit, "MREC"))
            printFormattedLog(
                "Applovin", "MREC",
                "ad revenue paid for ${ad.creativeId} - provider: ${ad.networkName} - revenue: ${ad.revenue}" +
                        " - revenue precision: ${ad.revenuePrecision}"
            )
        }

        // Set fixed width and height of 300x250 dp, converted to px
        val width: Int = AppLovinSdkUtils.dpToPx(adView.context, 300)
        val height: Int = AppLovinSdkUtils.dpToPx(adView.context, 250)
        // The view gets fixed-size, centered FrameLayout params in pixels.
        val params = FrameLayout.LayoutParams(width, height)
        params.gravity = Gravity.CENTER
        adView.layoutParams = params

        return adView
    }
    // endregion

    // region - GMA / GPS / Applovin
    private fun initGoogleAds() {
        // MobileAds is initialized only when an AdMob or GAM config exists. The completion handler
        // applies the app-wide mute setting and refills, retrying providers that did not load
        // before init finished.
        if (config.adMobConfig != null || config.gamConfig != null) {
            MobileAds.initialize(context) {
                printFormattedLog("Init", "GAM", "Init done")
                MobileAds.setAppMuted(config.startMuted)
                fillUpAdList()
            }
        }
    }

    private fun setupApplovin(context: Context, config: AdManagerConfig) {

        val applovinSdkKey = config.applovinConfig?.applovinSdkKey

        // The SDK key only controls whether initApplovin runs. The native loader below depends
        // only on the native ad unit.
        if (!applovinSdkKey.isNullOrBlank()) {
            initApplovin(context, applovinSdkKey, config)
        } else {
            printFormattedLog("Init", "Applovin", "SDK key is null or blank, not initializing")
        }

        val applovinNativeAdUnit = config.applovinConfig?.nativeAdUnit
        if (!applovinNativeAdUnit.isNullOrBlank()) {
            initApplovinNative()
        }
    }

    private fun initApplovinNative() {
        // The ad unit is checked again because this method reads config itself, not the value its
        // caller checked.
        val adUnit = config.applovinConfig?.nativeAdUnit
        if (adUnit.isNullOrBlank()) {
            printFormattedLog("Applovin", "NATIVE", "not initializing adUnit invalid: $adUnit")
            return
        }
        nativeAdLoader = MaxNativeAdLoader(adUnit, context)
        // The listener gets this instance so native results can reach storeAd and
        // handleNativeLoadFailed.
        nativeAdLoader?.setNativeAdListener(ApplovinNativeAdListener(adUnit, this))
        // Passes disable_auto_retries set to true to the AppLovin loader.
        nativeAdLoader?.setExtraParameter("disable_auto_retries", "true")
        nativeAdLoader?.setRevenueListener { ad: MaxAd ->
            printFormattedLog(
                "Applovin", "NATIVE",
                "impression logged adUnit: $adUnit - " +
                        "revenue ${ad.revenue} -- precision ${ad.revenuePrecision}"
            )
            callbacks?.onAdRevenuePaid(ApplovinAdLog(ad, "Applovin", adUnit, "NATIVE"))
        }

        // The loader now exists, so this fill can start the AppLovin native load that the first
        // fill in init skipped.
        fillUpAdList()
    }

    // endregion

    // region - Utils

    internal fun getTimeStamp() = System.currentTimeMillis()

    /**
     * @param adModel Any kind of native ad model
     */
    fun renderAd(adModel: NativeAdModel, size: RenderAdSize): View? {
        // Passes the AppLovin loader, or null after destroyAdsManager, to the shared renderer
        // together with the requested size.
        return renderNativeAd(adModel, size, nativeAdLoader, context)
    }
    // endregion
}
