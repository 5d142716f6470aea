/*
 * Handed to SessionEventListener.onShowNonLinearAd when an unwatched non-linear ad is due: the ad
 * to show, its variants when it has any, and the completion to call back; each carries the session
 * that raised it.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.ads.NonLinearAdData

class NonLinearAdEvent(
    val adPlayback: NonLinearAdCallback,
    val variantPlayback: NonLinearAdVariantsCallback?,
    val completion: NonLinearAdCompletionCallback,
)

class NonLinearAdCallback(val adData: NonLinearAdData, val delegate: Any)

class NonLinearAdVariantsCallback(val delegate: Any, val adData: NonLinearAdData)

class NonLinearAdCompletionCallback(val delegate: Any, val adData: NonLinearAdData)
