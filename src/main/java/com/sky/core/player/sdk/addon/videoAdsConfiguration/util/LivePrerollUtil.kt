/*
 * Turns a live preroll JSON payload into VMAP ad breaks and decides whether such a preroll should
 * be requested. The raw JSON holder is decoded with kotlinx.serialization into a
 * MediaTailorTrackingResponse. Each avail in that response is then mapped to a VMAP break for the
 * given platform name. Any stage that fails or finds nothing ends the chain with null. So the
 * caller gets null for a missing holder, malformed JSON or an empty avails list.
 */
package com.sky.core.player.sdk.addon.videoAdsConfiguration.util

import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.AdInstructions.Companion.orDefaults
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.addon.common.util.ResourcePool
import com.sky.core.player.sdk.addon.mediaTailor.analytics.models.MediaTailorTrackingResponse
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString

internal abstract class LivePrerollUtil {
    companion object {

        fun livePrerollJsonToVmapAdBreaksIfValid(
            livePrerollJson: VideoAdsConfigurationResponse.LivePrerollJsonHolder?,
            platformName: String,
            logger: NativeLogger,
        ) =
            parseLivePrerollJson(livePrerollJson, logger)
                ?.let { convertLivePrerollResponseToVmapBreaksIfValid(it, platformName) }

        /**
         * Uses the same kind of gate as the frame-ads check, but for pre-rolls. SingleLiveEvent,
         * daiPreRollEnabled and livePrerollEnabled must all hold, and null options give false.
         */
        fun shouldRequestLivePreroll(
            options: CommonSessionOptions?,
            playoutResponse: CommonPlayoutResponseData,
        ): Boolean =
            playoutResponse.playbackType == CommonPlaybackType.SingleLiveEvent &&
                playoutResponse.adInstructions.orDefaults().daiPreRollEnabled &&
                options?.livePrerollEnabled == true

        private fun parseLivePrerollJson(
            livePrerollJson: VideoAdsConfigurationResponse.LivePrerollJsonHolder?,
            logger: NativeLogger,
        ): MediaTailorTrackingResponse? =
            livePrerollJson?.let {
                try {
                    ResourcePool.jsonParser().decodeFromString<MediaTailorTrackingResponse>(it.livePrerollJson)
                } catch (e: SerializationException) {
                    logger.error("Error parsing live preroll JSON!", e)
                    null
                }
            }

        /**
         * An empty avails list becomes null instead of an empty list, so callers handle "no
         * breaks" the same way as "no data".
         */
        private fun convertLivePrerollResponseToVmapBreaksIfValid(
            livePrerollResponse: MediaTailorTrackingResponse,
            platformName: String,
        ) =
            livePrerollResponse.avails
                .map { it.vmapAdBreak(platformName) }
                .takeIf { it.isNotEmpty() }
    }
}
