package com.sky.core.player.addon.common

import com.sky.core.player.addon.common.ads.AdBreakDataHolder
import com.sky.core.player.addon.common.ads.AdListener
import com.sky.core.player.addon.common.ads.SSAIAdBreakSource
import com.sky.core.player.addon.common.data.AdvertisingViews
import com.sky.core.player.addon.common.error.AdBreakRequestError
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse

/**
 * A container for AddonManager-related information that may come from an Addon.
 */
interface AddonManagerDelegate : AdListener {

    /**
     *  Provide ad breaks data
     */
    fun onAdBreakDataReceived(
        adBreakDataHolder: AdBreakDataHolder?,
        adBreakSource: SSAIAdBreakSource?
    )

    /**
     *  When the SSAI session is released
     */
    fun onSSAISessionReleased()

    /**
     *  On addon error
     */
    fun onAddonError(error: Throwable)

    /**
     *  On received the VAM configuration
     */
    fun onVamSuccess(videoAdsConfigurationResponse: VideoAdsConfigurationResponse?)

    /**
     *  On vam errors
     */
    fun onVamError(adBreakRequestError: AdBreakRequestError)

    /**
     *  When the player is reporting an error but this is not a fatal error
     */
    fun notifyWarning(code: String, message: String)

    /**
     *  Report the ad failover reason
     */
    fun onAdFailoverReason(code: String?, message: String?)

    /**
     *  Provide the required host views to run / handle the advertising overlays, etc
     *
     *  @return AdvertisingViews?
     */
    fun provideAdvertisingViews(): AdvertisingViews?

    fun performAction(addonManagerAction: AddonManagerAction)
}
