/*
 * Extends the public item contract with hooks kept internal: session options, the seek queue,
 * ad-break and trigger setup, the subtitle track list, and manifest SSAI ad data.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.sdk.common.TextTrackMetaData
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.SessionOptions

interface PlayerEngineItemInternal : PlayerEngineItem {
    fun setSessionOptions(sessionOptions: SessionOptions)

    fun nextSeekQueueItem(): Pair<Long, Boolean>?

    fun setUpAdBreaksAndTriggers(
        adBreakData: List<AdBreakData>,
        assetType: PlaybackType,
        reset: Boolean = false,
    )

    fun availableSubtitles(): List<TextTrackMetaData>

    /**
     * The default body does nothing, so only implementations that use manifest SSAI ad breaks need
     * to override it.
     */
    fun onManifestSSAIAdbreakDataReceived(adBreaks: List<AdBreakData>) {
        // no-op by default
    }

    fun setResumePositionAfterManifestAdsSanitised(options: SessionOptions)
}
