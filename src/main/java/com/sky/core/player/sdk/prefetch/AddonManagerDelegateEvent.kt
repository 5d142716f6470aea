/*
 * Closed set of events, each wrapping one payload, so a when over AddonManagerDelegateEvent can be
 * exhaustive without an else branch.
 */
package com.sky.core.player.sdk.prefetch

import com.sky.core.player.addon.common.AddonManagerAction
import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.error.AdBreakRequestError
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse

internal sealed class AddonManagerDelegateEvent {
    /**
     * Carries a successful video ads configuration response.
     */
    data class VamSuccess(
        val videoAdsConfigurationResponse: VideoAdsConfigurationResponse?
    ) : AddonManagerDelegateEvent()

    /**
     * Carries the ad-break request failure in place of a configuration response.
     */
    data class VamError(
        val adBreakRequestError: AdBreakRequestError
    ) : AddonManagerDelegateEvent()

    data class PerformAction(
        val addonManagerAction: AddonManagerAction,
    ) : AddonManagerDelegateEvent()

    data class AdDataHolder(
        val adBreakDataHolder: AdBreakDataHolder?,
        val adbreakSource: SSAIAdBreakSource?
    ) : AddonManagerDelegateEvent()

    /**
     * Error holds any Throwable, while Warning holds only a code and message string.
     */
    data class Error(val error: Throwable) : AddonManagerDelegateEvent()

    data class Warning(
        val code: String,
        val message: String
    ) : AddonManagerDelegateEvent()
}
