/*
 * Represents a missing ad as an AdModel carrying an error string.
 */
package com.pelririx.adssdk.ads.model.ads

/**
 * Always passes "None" to AdModel, with the same timeStamp.
 */
data class NoAdAvailable(val error : String, override val timeStamp: Long) : AdModel("None", timeStamp)
