/*
 * Checks privacy and logging around AvAds. setDoNotSellMyData writes to the AppLovin privacy
 * settings, the gad_rdp key in the default preferences and Facebook's data-processing options. A
 * start passes the stored consent to AppLovin and logs consent and TCF values under the tag AVAds.
 * enableLogging switches those lines and AppLovin verbose logging, and the two debuggers reach
 * AppLovin.
 */
package com.pelririx.adssdk.ads

import android.preference.PreferenceManager
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.facebook.ads.AdSettings
import com.pelririx.adssdk.ads.manager.AvAds
import com.pelririx.adssdk.ads.manager.getConsentLog
import com.pelririx.adssdk.ads.manager.logConfig
import com.pelririx.adssdk.ads.model.logs.consent.ConsentLog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class ConsentAndLoggingTest : AvAdsTestBase() {
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(context)

    private fun avAdsLines() = ShadowLog.getLogsForTag("AVAds").map { it.msg }

    @Test
    fun doNotSellReachesAppLovinTheGooglePreferenceAndFacebook() {
        // Called on the companion with only a context, so no AvAds instance is needed.
        AvAds.setDoNotSellMyData(true, context)
        assertTrue(AppLovinPrivacySettings.isDoNotSell(context))
        assertEquals(1, preferences.getInt("gad_rdp", 0))
        assertArrayEquals(arrayOf("LDU"), AdSettings.dataProcessingOptions)
        assertEquals(ConsentLog(1, null, true, true, false), getConsentLog(context))

        // Turning it off removes gad_rdp entirely rather than writing 0, and sets the Facebook
        // options to an empty array.
        AvAds.setDoNotSellMyData(false, context)
        assertFalse(AppLovinPrivacySettings.isDoNotSell(context))
        assertFalse(preferences.contains("gad_rdp"))
        assertArrayEquals(arrayOf<String>(), AdSettings.dataProcessingOptions)
    }

    @Test
    fun aStartHandsTheStoredConsentToAppLovinAndSetsDoNotSellOnlyWhenUnset() {
        val avAds = start(config(null))
        assertTrue(AppLovinPrivacySettings.hasUserConsent(context))
        // With nothing stored beforehand, a start sets do-not-sell to false.
        assertTrue(AppLovinPrivacySettings.isDoNotSellSet(context))
        assertFalse(AppLovinPrivacySettings.isDoNotSell(context))

        avAds.setUserConsented(false)
        // A do-not-sell value set outside AvAds survives the next start, while the consent from
        // setUserConsented(false) is handed to AppLovin.
        AppLovinPrivacySettings.setDoNotSell(true, context)
        start(config(null))
        assertFalse(AppLovinPrivacySettings.hasUserConsent(context))
        assertTrue(AppLovinPrivacySettings.isDoNotSell(context))
    }

    @Test
    fun aStartLogsTheConsentAndAWronglyTypedTcfValueAsAnError() {
        // The cookies consent is stored as an int and the TC string as a string; a start logs both
        // without error.
        preferences.edit().putInt("gad_has_consent_for_cookies", 0).putString("IABTCF_TCString", "CP-tc").commit()
        start(config(null))
        val lines = avAdsLines()
        assertTrue("Init GAM - Consent: gad_rdp: null -- gad consent cookies: 0" in lines)
        assertTrue("Init TCF - TcfString: CP-tc" in lines)

        ShadowLog.clear()
        // Storing IABTCF_gdprApplies as a string makes TCF logging hit a ClassCastException, which
        // is logged instead of thrown.
        preferences.edit().putString("IABTCF_gdprApplies", "1").commit()
        start(config(null))
        assertTrue(avAdsLines().any { it.startsWith("Init TCF - Tcf Could not print Tcf String with error: java.lang.ClassCastException") })
    }

    @Test
    fun loggingSwitchesTheLibrarysLinesAndAppLovinsVerboseLogging() {
        val avAds = start(config(null))
        avAds.enableLogging(false)
        // Cleared after enableLogging(false), so only the lines from logConfig below are checked.
        ShadowLog.clear()
        logConfig(config(null))
        assertTrue(avAdsLines().isEmpty())
        assertFalse(AppLovinSdk.getInstance(context).settings.isVerboseLogging)

        avAds.enableLogging(true)
        // A blank additionalNote is logged as None.
        logConfig(config(null).copy(additionalNote = " "))
        val lines = avAdsLines()
        assertEquals("Init Config - ******* Started with config ********", lines.first())
        assertTrue("Init Config - Note: None" in lines)
        assertTrue("Init Config - GAM MREC ad unit: gam-mrec" in lines)
        assertEquals("Init Config - ************ CONFIG END ************", lines.last())
        assertTrue(AppLovinSdk.getInstance(context).settings.isVerboseLogging)
    }

    @Test
    fun theDebuggersReachTheAppLovinSdk() {
        val avAds = start(config(null))
        avAds.showApplovinMediationDebugger()
        avAds.showApplovinCreativeDebugger()
        assertEquals(
            listOf("Mediation debugger shown", "Creative debugger shown"),
            ShadowLog.getLogsForTag("AppLovinSdk").map { it.msg },
        )
    }
}
