/*
 * Marks whether ads load in parallel or one after another.
 */
package com.pelririx.adssdk.ads.model.ads

sealed interface AdLoadingMode

object Parallel : AdLoadingMode
object Sequential : AdLoadingMode
