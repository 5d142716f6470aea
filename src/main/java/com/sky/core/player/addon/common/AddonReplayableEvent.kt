/*
 * Models replayable addon events as a sealed hierarchy of data classes, so a when over them can be
 * exhaustive and events with equal payloads compare equal.
 */
package com.sky.core.player.addon.common

import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData

sealed class AddonReplayableEvent {
    data class AddonError(
        val error: com.sky.core.player.addon.common.error.AddonError
    ) : AddonReplayableEvent()

    /**
     * The error is private, but as a constructor property it still takes part in equals, hashCode
     * and toString.
     */
    data class AddonErrorResolved(
        private val error: com.sky.core.player.addon.common.error.AddonError
    ) : AddonReplayableEvent()

    data class SessionDidStart(
        val playoutResponseData: CommonPlayoutResponseData,
        val assetMetadata: AssetMetadata?
    ) : AddonReplayableEvent()

    data class UpdateAdvertisingConfiguration(
        val strategy: AdvertisingStrategy,
        val ssaiConfiguration: SSAIConfiguration?
    ) : AddonReplayableEvent()
}
