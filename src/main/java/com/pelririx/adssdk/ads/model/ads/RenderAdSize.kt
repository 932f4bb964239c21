package com.pelririx.adssdk.ads.model.ads

/**
 * The size a native ad is rendered at: a banner template or a large (CDO) one.
 */
sealed interface RenderAdSize

object Banner : RenderAdSize
object Large : RenderAdSize
