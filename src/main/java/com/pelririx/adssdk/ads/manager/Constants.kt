/*
 * Collects the shared string and numeric constants in a companion object. These include the log
 * tag, consent preference names, provider and format tags, log topics and TCF preference keys.
 * Provider and format tags are matched in when branches in BannerUtil to choose ad sizes and log
 * types, so each value must stay distinct within its group.
 */
package com.pelririx.adssdk.ads.manager

class Constants {
    companion object {
        const val TAG = "AVAds"
        const val CONSENT_SHARED_PREF = "prefConsent"
        const val CONSENT_VALUE = "prefConsentValue"
        const val ADS_NOT_LOADED = "No ads loaded"
        const val ADS_NO_CONFIG = "No config"
        const val AD_PROVIDER_APPLOVIN = "Applovin"
        /**
         * Also used as the topic in log lines and as the provider field in logs sent to the
         * callbacks.
         */
        const val AD_PROVIDER_GAM = "GAM"
        const val AD_PROVIDER_ADMOB = "AdMob"
        const val AD_FORMAT_NATIVE = "NATIVE"
        const val AD_FORMAT_BANNER = "BANNER"
        /**
         * The MREC and adaptive inline values are the only format tags getGoogleBannerAdSize
         * resolves to a size.
         */
        const val AD_FORMAT_BANNER_ADAPTIVE_INLINE = "ADAPTIVE INLINE BANNER"
        const val AD_FORMAT_BANNER_ADAPTIVE_ANCHOR = "ADAPTIVE ANCHOR BANNER"
        const val AD_FORMAT_MREC = "MREC"
        const val AD_FORMAT_INTERSTITIAL = "INTERSTITIAL"
        const val AD_FORMAT_APP_OPEN_AD = "AOA"
        const val GAM_EXPIRATION_TIME = 3300L
        const val MAX_PRELOAD_AMOUNT = 3
        const val TOPIC_BACKFILL = "Backfill"
        const val TOPIC_AD = "Ads"
        const val TOPIC_INIT = "Init"
        const val TOPIC_TCF = "TCF"
        const val TOPIC_DEFAULT = "Default"
        const val TOPIC_CONFIG = "Config"
        /**
         * These keys use the IAB TCF SharedPreferences names that consent platforms write.
         */
        const val TCF_ADDITIONAL_CONSENT = "IABTCF_AddtlConsent"
        const val TCF_CONSENT = "IABTCF_TCString"
        const val TCF_GDPR_APPLIES = "IABTCF_gdprApplies"
        const val TCF_PURPOSE_ONE_TREATMENT = "IABTCF_PurposeOneTreatment"
        const val TCF_VENDOR_CONSENTS = "IABTCF_VendorConsents"
        const val TCF_VENDOR_LEGITIMATE_INTEREST = "IABTCF_VendorLegitimateInterests"
        const val TCF_PURPOSE_CONSENT = "IABTCF_PurposeConsents"
        const val TCF_PURPOSE_LEGITIMATE_INTEREST = "IABTCF_PurposeLegitimateInterests"
        const val TCF_DEFAULT_VALUE = "Not set"
        const val TCF_DEFAULT_INT_VALUE = -9999
        /**
         * These two keys are names the Google Mobile Ads SDK recognizes.
         */
        const val TCF_CONSENT_GAD = "gad_rdp"
        const val TCF_CONSENT_GAD_COOKIES = "gad_has_consent_for_cookies"
    }
}
