/*
 * Pairs a regular and an initial backfill delay, both zero unless given.
 */
package com.pelririx.adssdk.ads.model.config

class BackFillDelayConfig(
    val backFillDelay: Long = 0,
    val initialBackFillDelay: Long = 0,
)
