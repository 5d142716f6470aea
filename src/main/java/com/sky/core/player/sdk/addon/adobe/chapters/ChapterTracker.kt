/*
 * Sets out the session, playback, seek, ad break and SSAI events a chapter tracker receives.
 * Events with default bodies are optional and do nothing unless overridden. The rest must be
 * handled by every tracker. For metadata updates, a tracker can return a handler whose hooks
 * surround an Adobe session end and start.
 */
package com.sky.core.player.sdk.addon.adobe.chapters

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.CommonSessionOptions

internal interface ChapterTracker {
    /**
     * The default body ignores the event; BaseChapterTracker does not override it.
     */
    fun onSessionDidStart(
        playoutResponseData: CommonPlayoutResponseData,
        metadata: AssetMetadata?,
        options: CommonSessionOptions?,
    ) {
    }

    fun onSessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        metadata: AssetMetadata?,
        options: CommonSessionOptions?,
        mode: RetryMode,
    )

    fun onSessionEndAfterContentFinished()

    fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {}

    fun onAdBreakStarted(adBreak: AdBreakData)

    fun onAdBreakEnded(adBreak: AdBreakData)

    fun onNativePlayerIsBuffering() {}

    fun onNativePlayerWillSeek(position: Long)

    fun onNativePlayerDidSeek(position: Long)

    fun onNativePlayerWillPause() {}

    fun onNativePlayerWillPlay() {}

    fun onPlaybackCurrentTimeChangedWithoutSSAI(currentContentTimeInMillis: Long)

    fun onSSAISessionReleased()

    /**
     * Returns null by default, meaning the tracker needs no hooks around the metadata update.
     */
    fun onUpdateAssetMetadata(metadata: AssetMetadata?): UpdateAssetMetadataChapterHandler? = null

    interface UpdateAssetMetadataChapterHandler {
        fun beforeAdobeSessionEnd()
        fun afterAdobeSessionStart()
    }
}
