/*
 * Converts the Helio player's stitched playback position into main-content time, and turns it into
 * listener events, ad-position updates, stall notifications and playhead trigger notifications.
 * playbackTimeChanged reads the position on the main-thread scope. Under lastKnownPlayheadMutex it
 * then picks the CSAI or SSAI ad breaks, maps the position through a pooled StitchedTimeline, and
 * builds a list of event lambdas, which are later sent on the main scope to every registered
 * listener. Subclasses supply the ad and main-content event builders and the custom trigger hooks.
 * Seeks, track selection, quality caps and the resume position are also routed to the player here,
 * and a subtitle selection made during an ad is queued as an AdHocHandler.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.api.HelioVideoEngine
import com.comcast.helio.subscription.Event
import com.comcast.helio.subscription.TracksChangedEvent
import com.comcast.helio.util.ObservableCap
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.sdk.ads.filterNonEmpty
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.debug.stats.DataCollector
import com.sky.core.player.sdk.shared.utils.StitchedTimeline
import com.sky.core.player.sdk.shared.utils.StitchedUtils
import com.sky.core.player.sdk.time.SeekableTimeRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import java.util.Queue
import kotlin.math.max
import kotlin.reflect.KClass

internal abstract class PlayerEngineItemImpl(moduleCoroutineScope: CoroutineScope, wallClock: WallClock) :
    AbstractPlayerEngineItem(), DataCollector, PlaybackErrorInducer {

    override lateinit var sessionOptions: SessionOptions

    /**
     * Its cap takes the max bitrate in setMaximumVideoQuality; while null, the bitrate is only
     * recorded in currentMaxBitrateCap.
     */
    private var trackSelectorCap: ObservableCap? = null

    /**
     * Gates ad position updates, decides whether subtitle selection is queued, and is part of the
     * backward-jitter check in playbackTimeChanged.
     */
    internal var isAdCurrentlyPlaying = false

    /**
     * Last requested caps, stored before updateVideoQuality is called.
     */
    internal var currentMaxBitrateCap: Int? = null
    internal var currentMaxResolutionCap: Pair<Int, Int>? = null

    /**
     * Reused timelines, taken with remove and returned with offer; remove throws on an empty
     * queue, so it must hold at least one entry before playbackTimeChanged runs.
     */
    private lateinit var stitchedTimelinePool: Queue<StitchedTimeline>

    /**
     * Start position last applied by setResumePositionAfterManifestAdsSanitised, used as a floor
     * for the reported time while LOADING.
     */
    private var positionResumedOnStartMs = 0L

    protected var player: HelioVideoEngine? = null

    /**
     * true if CSAI is ENABLED, false if SSAI is ENABLED
     */
    private var enableCSAI: Boolean = false

    protected abstract fun canCheckPlayerIsStalled(): Boolean

    protected abstract fun getAdBreaksForSeek(): List<AdBreakModel>

    /**
     * Returns null when no ad-time event should be sent.
     */
    protected abstract fun obtainPlaybackTimeEventDuringAd(
        stitchedPlaybackTimeMS: Long,
        mainContentPlayheadMs: Long,
    ): ((PlayerEngineItemListener) -> Unit)?

    protected abstract fun obtainPlaybackTimeEventDuringMainContent(
        newPlaybackTime: Long,
        mainContentPlayhead: Long,
    ): (PlayerEngineItemListener) -> Unit

    protected abstract fun notifyCustomTriggersDuringAd(stitchedPlaybackTimeMS: Long)

    protected abstract fun notifyCustomTriggersDuringMainContent(
        startTimeMS: Long,
        stopTimeMS: Long,
    )

    protected suspend fun playbackTimeChanged() {
        if (isPlayerReleased) return

        // The position is read in the main-thread scope's context; with no player it counts as 0.
        val stitchedPlaybackTimeMs = withContext(mainThreadCoroutineScope.coroutineContext) {
            player?.playbackPositionMs() ?: 0L
        }
        val events = ArrayList<(PlayerEngineItemListener) -> Unit>()
        // Set when the playhead jumped slightly backwards while an ad was playing
        var isSeekingBackwardsDuringAd = false

        lastKnownPlayheadMutex.withLock {
            val adBreaks = if (enableCSAI) {
                csaiAdBreakManager.obtainAdBreaks().filterNonEmpty()
            } else {
                ssaiAdBreakManager.obtainAdBreaks().filterNonEmpty(false)
            }
            // A non-null adStatus on the result means the stitched position lies inside an ad
            // break; both fields are read before the timeline goes back to the pool.
            val timeline = StitchedUtils.convertStitchedToMainContentPositionMillis(
                stitchedTimelinePool.remove(),
                adBreaks,
                stitchedPlaybackTimeMs,
            )
            val adStatus = timeline.adStatus
            val mainContentPlayheadMs = timeline.mainContentPlaybackTimeMS
            stitchedTimelinePool.offer(timeline)

            if (adStatus != null) {
                CvLog.v(tag, message = { "Playback time changed during ad, isAdCurrentlyPlaying=$isAdCurrentlyPlaying" })
                // Ad position updates and ad stall checks happen only once an ad is marked as
                // playing.
                if (isAdCurrentlyPlaying) {
                    if (canCheckPlayerIsStalled() && isPlayerStalled(stitchedPlaybackTimeMs)) {
                        adIsStalled(adStatus)
                    }
                    events.add { listener -> listener.onAdPositionUpdate(adStatus) }
                }
                obtainPlaybackTimeEventDuringAd(stitchedPlaybackTimeMs, mainContentPlayheadMs)?.let { events.add(it) }
                notifyCustomTriggersDuringAd(stitchedPlaybackTimeMs)
            } else {
                // Triggers fire for previous..current main-content time only while PLAYING and
                // once a previous playhead is known; the range is empty when the playhead moved
                // backwards.
                if (lastKnownPlayState == PlayerState.PLAYING) {
                    lastKnownMainContentPlayhead?.let { previousPlayhead ->
                        playheadTriggerController.notifyTriggersInPlayheadRange(previousPlayhead..mainContentPlayheadMs)
                        notifyCustomTriggersDuringMainContent(stitchedPlaybackTimeMs, mainContentPlayheadMs)
                    }
                }
                // Stored even when not PLAYING, so the next trigger range starts from here.
                lastKnownMainContentPlayhead = mainContentPlayheadMs

                if (canCheckPlayerIsStalled() && isPlayerStalled(stitchedPlaybackTimeMs)) {
                    // A second conversion, with the extra true argument; only a pre-roll result is
                    // reported as an ad stall.
                    val stalledTimeline = StitchedUtils.convertStitchedToMainContentPositionMillis(
                        stitchedTimelinePool.remove(),
                        adBreaks,
                        stitchedPlaybackTimeMs,
                        true,
                    )
                    stitchedTimelinePool.offer(stalledTimeline)
                    val stalledAdStatus = stalledTimeline.adStatus
                    if (stalledAdStatus != null &&
                        stalledAdStatus.adBreak.positionWithinStream?.type == AdPositionType.PreRoll
                    ) {
                        adIsStalled(stalledAdStatus)
                    } else {
                        mainContentIsStalled()
                    }
                }

                // Positive when the playhead moved backwards, e.g. last 10_000 and now 9_900 gives
                // 100, which is in 1..200; while an ad is flagged and PLAYING, that update's
                // main-content event is dropped.
                val playheadDelta = (lastKnownPlayhead ?: stitchedPlaybackTimeMs) - stitchedPlaybackTimeMs
                isSeekingBackwardsDuringAd = isAdCurrentlyPlaying &&
                    lastKnownPlayState == PlayerState.PLAYING &&
                    playheadDelta in SEEKING_BACKWARDS_DURING_ADBREAK_THRESHOLD_RANGE
                if (!isSeekingBackwardsDuringAd) {
                    events.add(
                        obtainPlaybackTimeEventDuringMainContent(
                            if (lastKnownPlayState == PlayerState.LOADING) {
                                // While LOADING the reported time never falls below the resume
                                // position, e.g. the player reports 0 and the resume is 30_000, so
                                // 30_000 is sent.
                                max(stitchedPlaybackTimeMs, positionResumedOnStartMs)
                            } else {
                                stitchedPlaybackTimeMs
                            },
                            mainContentPlayheadMs,
                        ),
                    )
                } else {
                    CvLog.w(tag, message = { "Ignoring playhead moving backwards by $playheadDelta ms during an ad break" })
                }
            }
        }

        // Events are sent after the mutex is released; each listener receives every event in the
        // order it was built.
        mainThreadCoroutineScope.launch {
            eventConsumer.forEach { listener -> events.forEach { event -> event(listener) } }
        }
        // After a dropped backward step the old high point is kept, so the next delta is measured
        // from it.
        if (!isSeekingBackwardsDuringAd) {
            lastKnownPlayhead = stitchedPlaybackTimeMs
        }
    }

    /**
     * Must be set before seek is called, or the lateinit access throws.
     */
    protected lateinit var currentSeekableTimeRange: SeekableTimeRange

    /**
     * Null until the first main-content update, which skips trigger notification on that update.
     */
    private var lastKnownMainContentPlayhead: Long? = null

    /**
     * Set once the player has been released; playback time updates are skipped from then on.
     */
    protected var isPlayerReleased = false

    /**
     * Handlers queued by selectSubtitle while an ad plays, each tied to an event class.
     */
    private val adHocListeners = mutableListOf<AdHocHandler>()

    /* For logging */
    private val tag = javaClass.simpleName

    override fun addListener(listener: PlayerEngineItemListener) {
        eventConsumer.add(listener)
    }

    override fun removeListener(listener: PlayerEngineItemListener) {
        eventConsumer.remove(listener)
    }

    override fun resume() {
        player?.play()
    }

    override fun seek(
        positionMs: Long,
        isUserAction: Boolean,
    ) {
        // The seek controller reports state changes through the callback, which keeps
        // lastKnownPlayState current for playbackTimeChanged.
        seekController.seekWithAdBreaks(
            player = player,
            positionMs = positionMs,
            isUserAction = isUserAction,
            adBreaks = getAdBreaksForSeek(),
            seekableTimeRange = currentSeekableTimeRange,
            onPlayerStateChanged = { lastKnownPlayState = it },
            eventConsumer = eventConsumer,
        )

        CvLog.d(tag, message = { "Seek requested" })
    }

    override fun selectAudio(idx: Int) {
        selectAudioInternal(idx)
    }

    override fun selectSubtitle(idx: Int) {
        // Returns true once a track is selected; it returns false while an ad plays or when the
        // index has no track.
        val trackSelectorHandler: (Event?) -> Boolean = {
            if (isAdCurrentlyPlaying) {
                false
            } else {
                CvLog.d(tag, message = { "Selecting subtitle track $idx" })
                // Attempt to retrieve the CC track from the Helio player
                val track = player?.trackProvider?.availableTextTracks?.getOrNull(idx)
                player
                    ?.let { track }
                    ?.let { textTrack ->
                        player?.selectTrack(textTrack)
                        true
                    } ?: run {
                    notifyError("IPE", "Attempted to select an invalid track with id $idx", false)
                    false
                }
            }
        }

        // During an ad the selection is stored with TracksChangedEvent as its event class instead
        // of being applied now.
        if (isAdCurrentlyPlaying) {
            val handler =
                AdHocHandler(TracksChangedEvent::class, trackSelectorHandler)
            adHocListeners.add(handler)
        } else {
            trackSelectorHandler.invoke(null)
        }
    }

    override fun setMaximumVideoQuality(
        maxBitrate: Int?,
        maxResolution: Pair<Int, Int>?,
        isStageEvent: Boolean,
    ) {
        // The bitrate goes to the player cap at once; both caps are kept for updateVideoQuality.
        trackSelectorCap?.cap = maxBitrate
        currentMaxBitrateCap = maxBitrate
        currentMaxResolutionCap = maxResolution
        updateVideoQuality(isStageEvent)
    }

    override fun setResumePositionAfterManifestAdsSanitised(options: SessionOptions) {
        sessionOptions = options

        // A null start means 0; the seek runs only when the start differs, so repeat calls with
        // the same value do not seek again.
        val nextStart = options.startPositionInMilliseconds ?: 0L
        if (nextStart != positionResumedOnStartMs) {
            player?.seekTo(nextStart, withEvent = true)
            positionResumedOnStartMs = nextStart

            // The backward-jitter delta is then measured from the new start instead of the old
            // playhead.
            lastKnownPlayhead = nextStart
        }
    }

    companion object {
        /**
         * Backward movement in milliseconds that is treated as jitter during an ad.
         */
        private val SEEKING_BACKWARDS_DURING_ADBREAK_THRESHOLD_RANGE = 1..200
    }

    /**
     * Pairs an event class with a handler that returns whether it handled the event.
     */
    class AdHocHandler(val eventClass: KClass<out Event>, val listener: (Event?) -> Boolean)
}
