/*
 * Tracks chapters for video on demand, where chapters start at 0 and at each mid-roll ad break
 * that holds ads. Ad breaks passed in at construction set up the chapter list at once. Otherwise
 * the first onAdBreakDataReceived call sets it up, and it can also do so after
 * onSSAISessionReleased clears the stored breaks. When the session starts, tracking is scheduled
 * at the start position. If the first ad break is a pre-roll with ads, playhead updates are
 * ignored until an ad break ends.
 */
package com.sky.core.player.sdk.addon.adobe.chapters

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.data.RetryMode
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.session.CommonSessionOptions
import com.sky.core.player.sdk.addon.adobe.AdobeMediaHeartbeatWrapper

internal class VodChapterTracker(
    adBreaksReceivedDuringSessionStart: List<AdBreakData>?,
    private val chapterList: ChapterList,
    adobeWrapper: AdobeMediaHeartbeatWrapper,
    chapterDataFactory: ChapterDataFactory
): BaseChapterTracker(chapterList, chapterDataFactory, adobeWrapper) {

    /**
     * Used for initialising chapters with the stream details during onSessionDidStart.
     */
    private var adBreaksReceivedDuringSessionStart: List<AdBreakData>? = adBreaksReceivedDuringSessionStart

    init {
        if (adBreaksReceivedDuringSessionStart != null) chapterList.reset(getChapterStartTimesFromAdBreaks(adBreaksReceivedDuringSessionStart))
    }

    override fun onSSAISessionReleased() {
        super.onSSAISessionReleased()
        // Once this is cleared, the next onAdBreakDataReceived call rebuilds the chapter list from
        // its own breaks.
        adBreaksReceivedDuringSessionStart = null
    }

    override fun onSessionDidStart(
        playoutResponseData: CommonPlayoutResponseData,
        metadata: AssetMetadata?,
        options: CommonSessionOptions?
    ) = onTrackInitialChapter(playoutResponseData, options)

    override fun onSessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        metadata: AssetMetadata?,
        options: CommonSessionOptions?,
        mode: RetryMode
    ) {
        super.onSessionDidRetry(playoutResponseData, metadata, options, mode)
        // Only a VSF retry tracks the initial chapter again. Other retry modes keep the current
        // chapter state.
        if (mode == RetryMode.VSF) onTrackInitialChapter(playoutResponseData, options)
    }

    private fun onTrackInitialChapter(
        data: CommonPlayoutResponseData,
        options: CommonSessionOptions?
    ) {
        // Precedence: explicit start position, then bookmark, then 0. Example: options null and
        // bookmark 30000 gives 30000.
        val seekPosition = options?.startPositionInMilliseconds
            ?: data.bookmark?.positionMS
            ?: 0

        trackChapterWhenPlayheadSafelyCrossesPos(seekPosition)
        postponeTrackingUntilPreRollHasFinished(adBreaksReceivedDuringSessionStart)
    }

    override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
        super.onAdBreakDataReceived(adBreaks)
        if (adBreaksReceivedDuringSessionStart == null) { // No adBreaks received during session start
            chapterList.reset(getChapterStartTimesFromAdBreaks(adBreaks)) // Reset the chapter times that were created on initialisation
            postponeTrackingUntilPreRollHasFinished(adBreaks) // Postpone tracking even if this callback has triggered AFTER the initial chapter has been added
            adBreaksReceivedDuringSessionStart = adBreaks
        }
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        super.onAdBreakEnded(adBreak)
        // Turns playhead updates back on after the pre-roll postponement set them off.
        ignorePlayheadUpdates = false
    }

    /**
     * Pre-rolls and breaks without ads are dropped, and 0 is always first. Example: pre-roll at 0,
     * mid-roll with ads at 600000, empty mid-roll at 1200000 gives [0, 600000].
     */
    private fun getChapterStartTimesFromAdBreaks(adBreaks: List<AdBreakData>) =
        adBreaks
            .filter { it.ads.isNotEmpty() && it.positionWithinStream?.type == AdPositionType.MidRoll }
            .run { listOf(0L) + map { it.startTime } }

    private fun postponeTrackingUntilPreRollHasFinished(adBreaks: List<AdBreakData>?) =
        adBreaks?.takeIf { it.isNotEmpty() }?.run {
            // Only the first break is checked. A null or empty list changes nothing.
            if (first().positionWithinStream?.type == AdPositionType.PreRoll && first().ads.isNotEmpty()) {
                ignorePlayheadUpdates = true
            }
        }
}
