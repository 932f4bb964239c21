package com.pelririx.adssdk.ads.model.ads

/**
 * Sealed, so all implementations must live in this module and package.
 */
sealed interface AdProvider
