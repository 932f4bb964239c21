/*
 * Models ad-click log records as a closed set of cases, one per network and format pairing, each
 * carrying the ad unit string and, for some cases, a MaxAd or a format string.
 */
package com.pelririx.adssdk.ads.model.logs.adclicked

import com.applovin.mediation.MaxAd

/**
 * Because the class is sealed, a when over these cases can be exhaustive without an else branch.
 * Each case overrides adUnit, so it is part of that case's data-class equality.
 */
sealed class AdClickedLog(
    open val adUnit: String,
) {
    data class ApplovinInterClicked(
        override val adUnit: String,
    ) : AdClickedLog(adUnit)

    data class GamInterClicked(
        override val adUnit: String,
    ) : AdClickedLog(adUnit)

    /**
     * The ad may be null, so a record can be built without a MaxAd.
     */
    data class ApplovinMrecClicked(
        override val adUnit: String,
        val ad: MaxAd?,
    ) : AdClickedLog(adUnit)

    /**
     * format is a free string that nothing here checks.
     */
    data class AdMobBannerClicked(
        override val adUnit: String,
        val format: String,
    ) : AdClickedLog(adUnit)

    data class GamBannerClicked(
        override val adUnit: String,
        val format: String,
    ) : AdClickedLog(adUnit)

    data class ApplovinNativeClicked(override val adUnit: String, val ad: MaxAd?) :
        AdClickedLog(adUnit)

    data class AdMobNativeClicked(override val adUnit: String) : AdClickedLog(adUnit)

    data class GamNativeClicked(override val adUnit: String) : AdClickedLog(adUnit)
}
