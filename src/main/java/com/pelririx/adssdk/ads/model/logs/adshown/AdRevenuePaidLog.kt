/*
 * Fields shared by every paid-revenue log, where format may be null; sealed, so implementations
 * stay in this package.
 */
package com.pelririx.adssdk.ads.model.logs.adshown

sealed interface AdRevenuePaidLog {
    val adUnit: String
    val provider: String
    val format: String?
}
