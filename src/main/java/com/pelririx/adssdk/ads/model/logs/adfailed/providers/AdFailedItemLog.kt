/*
 * Sealed marker type, so only classes in this package and module can implement it.
 */
package com.pelririx.adssdk.ads.model.logs.adfailed.providers

sealed interface AdFailedItemLog
