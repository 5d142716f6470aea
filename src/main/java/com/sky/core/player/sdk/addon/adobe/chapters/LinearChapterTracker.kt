/*
 * Tracks chapters for a linear stream, where chapter boundaries are not known before playback and
 * must be taken from live events. The chapter list starts with a chapter at 0 and gets a new
 * chapter at each ad break's start time. Playhead updates are remembered in currentPlaybackPosMs.
 * Once playback is stable after an ad break, they start tracking if nothing is tracked yet. An
 * asset metadata update closes the current chapter before the Adobe session ends, then opens a
 * chapter at the last known playhead once the new session starts.
 */
package com.sky.core.player.sdk.addon.adobe.chapters

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.sdk.addon.adobe.AdobeMediaHeartbeatWrapper
import com.sky.core.player.sdk.addon.adobe.chapters.ChapterTracker.UpdateAssetMetadataChapterHandler

internal class LinearChapterTracker(
    private val chapterList: ChapterList,
    adobeWrapper: AdobeMediaHeartbeatWrapper,
    chapterDataFactory: ChapterDataFactory
): BaseChapterTracker(chapterList, chapterDataFactory, adobeWrapper) {

    private var currentPlaybackPosMs: Long = 0
    /**
     * Stays null until the first playhead update after construction or the last ad break start.
     * Tracking waits for a later update that moves past it.
     */
    private var firstStablePlaybackTimeSinceLastAdBreak: Long? = null

    init {
        chapterList.appendChapter(0) // Track initial chapter
    }

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        super.onAdBreakStarted(adBreak)
        // Clearing it makes playback prove it is stable again after the break before a new chapter
        // is tracked from the playhead.
        firstStablePlaybackTimeSinceLastAdBreak = null // Reset stablePlaybackTime
        // Append the new chapter start to the end of the chapter list
        if (chapterList.appendChapter(adBreak.startTime)) {
            trackChapterWhenPlayheadSafelyCrossesPos(adBreak.startTime)
        }
    }

    /**
     * If we are tracking a linear feed, we have no way of knowing the seek
     * or stream end positions before playback starts.
     * Therefore, we have to use the time values from the playhead while
     * active to determine where these chapters should be.
     * In this case we need to:
     *  -initialise an initial chapter at time 0.
     *  -track current chapter when asset metadata is updated.
     *  -let the chapter list decide if a chapter should be added instead of playhead check due to timing differences.
     */
    override fun onPlaybackCurrentTimeChangedWithoutSSAI(currentPlaybackPosMs: Long) {
        super.onPlaybackCurrentTimeChangedWithoutSSAI(currentPlaybackPosMs)
        this.currentPlaybackPosMs = currentPlaybackPosMs

        // Updates during ad breaks, seeks or while playhead updates are ignored neither record a
        // stable time nor start tracking.
        if (!isInAdBreak && !isSeeking && !ignorePlayheadUpdates) {
            // Make sure we have waited until playback has started before we track the initial chapter
            if (firstStablePlaybackTimeSinceLastAdBreak == null) {
                firstStablePlaybackTimeSinceLastAdBreak = currentPlaybackPosMs
            } else if (!isTrackingAnyChapter() && currentPlaybackPosMs > firstStablePlaybackTimeSinceLastAdBreak!!) {
                trackChapterWhenPlayheadSafelyCrossesPos(currentPlaybackPosMs + 1)
            }
        }
    }

    override fun onUpdateAssetMetadata(metadata: AssetMetadata?): UpdateAssetMetadataChapterHandler =
        object : UpdateAssetMetadataChapterHandler {
            override fun beforeAdobeSessionEnd() {
                trackCurrentChapterFinish()
            }

            override fun afterAdobeSessionStart() {
                // Uses the last position stored by the playhead callback, or 0 if none has arrived
                // yet.
                chapterList.beginNewChapter(currentPlaybackPosMs)
                trackChapterAt(currentPlaybackPosMs)
            }
        }
}
