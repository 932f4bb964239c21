package com.pelririx.adssdk.ads.model.config.providers.bannerconfigs

import com.applovin.mediation.MaxAdFormat

/**
 * Banner configuration for the Applovin SDK.
 *
 * @param adUnit The unit adId that will be provided by your Applovin account.
 * @param format The [MaxAdFormat] of the banner.
 */
data class ApplovinBannerConfig(
    val adUnit: String,
    val format: MaxAdFormat
)
