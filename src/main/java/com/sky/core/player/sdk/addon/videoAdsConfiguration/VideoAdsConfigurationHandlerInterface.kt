/*
 * Asks the video ads configuration (VAC) service which ads a session gets, and builds the
 * parameters of that request.
 */
package com.sky.core.player.sdk.addon.videoAdsConfiguration

import com.sky.core.player.addon.common.data.VACVariant
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.session.UserMetadata
import com.sky.core.player.addon.common.videoAdsConfiguration.SessionData
import com.sky.core.player.sdk.addon.videoAdsConfiguration.nbcu.VAMParameters

/**
 * Both methods take the same eleven arguments, so a caller can build the request parameters alone
 * with getVamParams or fetch the whole configuration with getConfiguration.
 */
internal interface VideoAdsConfigurationHandlerInterface {
    /**
     * Returns the parameters of the VAC request for these inputs; not suspending, so callable
     * outside a coroutine.
     */
    fun getVamParams(
        userMetadata: UserMetadata,
        sessionData: SessionData,
        isLive: Boolean,
        isScrubberShowing: Boolean,
        isPlayingOffline: Boolean,
        assetMetadata: AssetMetadata?,
        variant: VACVariant?,
        programId: String?,
        serviceKey: String?,
        assetType: String?,
        isPlayingAd: Boolean,
    ): VAMParameters

    /**
     * Suspends while the VAC service answers, so it must be called from a coroutine; asset
     * metadata, variant, programme id, service key and asset type may each be null.
     */
    suspend fun getConfiguration(
        userMetadata: UserMetadata,
        sessionData: SessionData,
        isLive: Boolean,
        isScrubberShowing: Boolean,
        isPlayingOffline: Boolean,
        assetMetadata: AssetMetadata?,
        variant: VACVariant?,
        programId: String?,
        serviceKey: String?,
        assetType: String?,
        isPlayingAd: Boolean,
    ): VideoAdsConfigurationResponse
}
