/*
 * Turns ad cues into resolved ad breaks and drives ad tracking from app-state updates.
 * resolveAdCues keeps the cues not yet resolved that the ad level and timing rules allow, requests
 * one VMAP for all of them through the delegate, and stores each matched break by cue id before
 * dispatching every resolved cue to the store. newState, called by the store subscription, copies
 * player, ad, config and manifest values into fields that later resolution reads. It also compares
 * them with the last seen values to report fullscreen, mute, break start and complete, ad switches
 * and clicks to the tracker delegate. dispose must be called to stop receiving state.
 */
package com.solroria.main.ads

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.solroria.common.constants.AdLevel
import com.solroria.common.models.AdOptions
import com.solroria.common.models.ClipResource
import com.solroria.common.time.MilliSeconds
import com.solroria.common.time.ReTime
import com.solroria.common.time.Seconds
import com.solroria.main.ads.adapters.AdManagerDelegate
import com.solroria.main.ads.models.AdCue
import com.solroria.main.ads.models.ResolvedAdCue
import com.solroria.main.ads.models.getAdCueByVmap
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.UpdateResolvedAdCuesAction
import com.solroria.main.redux.state.AppState
import com.solroria.main.redux.state.PlayerState
import org.rekotlin.StoreSubscriber
import java.util.HashMap

class ReAdManagerImpl(
    private val adManagerDelegate: AdManagerDelegate,
    private val adTrackerDelegate: AdTrackerDelegate,
    private val context: Context
) : ReAdManager, StoreSubscriber<AppState> {

    companion object {
        private const val LOG_TAG = "[AdTracking]"
    }

    /**
     * Keyed by AdCue id and never cleared here, so a cue is requested at most once per successful
     * match, and each call returns and dispatches every cue resolved so far.
     */
    private val resolvedAdCues = HashMap<String, ResolvedAdCue>()

    // Tracking Storage
    private var entryIdx: Int = 0
    /**
     * Lowest positive playback time seen; stays null until playback passes zero, and live midroll
     * selection depends on whether it is set.
     */
    private var entryTime: ReTime? = null
    private var currentTime: ReTime = ReTime.ZERO_TIME
    private var currentAdCue: ResolvedAdCue? = null
    private var currentAdId: String? = null
    private var clickedAdId: String? = null
    private val callbackListener = ReTrackerCallbackListener()

    private var isFullscreen: Boolean = false
    private var isMuted: Boolean = false

    // App State Storage
    private var playerWidth: Int = 0
    private var playerHeight: Int = 0
    private var isLive: Boolean = true
    private var isClip: Boolean = false
    private var options: AdOptions = AdOptions()
    private var contentDuration: ReTime = ReTime.ZERO_TIME
    private var pdtStartTime: MilliSeconds = ReTime.ZERO_TIME.convertToMilliSeconds()


    /**
     * Subscribing here means newState can run before any resolveAdCues call, filling the fields it
     * reads.
     */
    init {
        ReStore.store.subscribe(this)
        adTrackerDelegate.setTrackerCallbackListener(callbackListener)
    }

    override fun dispose() {
        ReStore.store.unsubscribe(this)
    }

    override suspend fun resolveAdCues(adCues: List<AdCue>): List<ResolvedAdCue> {

        // Already resolved cues are dropped first, so only new cues reach the ad tag request.
        val unresolvedAdCues = adCues.filter { adCueNotResolved(it) }

        val shouldBeResolvedAdCues = unresolvedAdCues.filter {
            shouldResolveAdCue(it)
        }

        if (!shouldBeResolvedAdCues.isEmpty()) {
            val url = adManagerDelegate.getAdTagUriForAdCues(
                shouldBeResolvedAdCues,
                isLive,
                isClip,
                contentDuration.asSeconds(),
                playerWidth,
                playerHeight,
                options
            )
            val vmap = adManagerDelegate.parseVmapFromUrl(url)
            // Each VMAP break is matched back to one requested cue; breaks with no matching cue
            // are ignored.
            vmap?.adBreaks?.forEach { vastAdBreak ->
                val adCue = shouldBeResolvedAdCues.getAdCueByVmap(vastAdBreak)
                adCue?.let {
                    val resolvedCue = ResolvedAdCue(it, vastAdBreak)
                    // For non-live content the cue timeline is rebased on the player's PDT start
                    // time.
                    if (!isLive) {
                        resolvedCue.setUpdatedTimeline(pdtStartTime)
                    }
                    // Cues whose rebased start is negative are not kept, so they can be requested
                    // again on a later call.
                    if (resolvedCue.timeRange.start >= ReTime.ZERO_TIME) {
                        resolvedAdCues[it.id] = resolvedCue
                    }
                }
            }
        }
        if (!resolvedAdCues.isEmpty()) {
            val resolvedCues = resolvedAdCues.values.toList()
            ReStore.dispatchMain(UpdateResolvedAdCuesAction(resolvedCues))
        }

        return resolvedAdCues.values.toList()
    }

    override fun newState(state: AppState) {
        // Player State
        state.playerState?.let {
            playerWidth = it.width
            playerHeight = it.height
            isLive = it.isLive
            pdtStartTime = it.pdtStartTime.convertToMilliSeconds()
            currentTime = it.currentTime
            // Tracking
            checkForSeek(currentTime)
            checkForAdUpdates(it)
        }

        // Ad State
        state.adState?.let {
            it.options?.let { state ->
                options = state
            }
            checkForAdBreakStartCompleteUpdate(it.currentAdCue)
            checkForAdStartCompleteUpdate(it.adId)
            adClickManager(it.clickedAdId, it.currentAdCue, it.adId)
        }

        // Config State
        state.configState?.let { it ->
            it.resource?.let {
                isClip = it is ClipResource
            }
        }

        // Manifest State
        state.manifestState?.let {
            it.entryIdx?.let {
                entryIdx = it
            }
            it.duration?.let {
                contentDuration = it
            }
        }
    }

    /**
     * Reports only transitions, not repeated values, and only while an ad break is active. For
     * example, muted stays true across three updates and triggers one trackAdMuted(true).
     */
    private fun checkForAdUpdates(it: PlayerState) {
        if (currentAdCue != null) {
            adTrackerDelegate.updateProgress(it.currentTime)
            if (!isFullscreen && it.fullscreen) {
                isFullscreen = true
                adTrackerDelegate.trackAdFullScreen(isFullscreen)
            } else if (isFullscreen && !it.fullscreen) {
                isFullscreen = false
                adTrackerDelegate.trackAdFullScreen(isFullscreen)
            }

            if (!isMuted && it.muted) {
                isMuted = true
                adTrackerDelegate.trackAdMuted(true)
            } else if (isMuted && !it.muted) {
                isMuted = false
                adTrackerDelegate.trackAdMuted(false)
            }
        }
    }

    /**
     * For example, times 0, 5, 12 and 3 set entryTime to 5 and then to 3; zero never sets it.
     */
    private fun checkForSeek(time: ReTime) {
        entryTime?.let {
            if (time < it) {
                entryTime = time
            }
        } ?: kotlin.run {
            if (time > ReTime.ZERO_TIME) {
                entryTime = time
            }
        }
    }

    /**
     * A break only starts when the stored cue is null, so going straight from one cue to another
     * without a null update reports neither a complete nor a new start.
     */
    private fun checkForAdBreakStartCompleteUpdate(adCue: ResolvedAdCue?) {
        if (currentAdCue != null && adCue == null) {
            adTrackerDelegate.adCueComplete()
            currentAdCue = null
        }
        if (currentAdCue == null && adCue != null) {
            currentAdCue = adCue
            adTrackerDelegate.adCueStart(adCue)
        }
        callbackListener.currentAdCue = currentAdCue
    }

    /**
     * Runs after the break check, so the ad is looked up in the newly started cue; a null id is
     * looked up as an empty string and switchAds is still called with whatever ad comes back.
     */
    private fun checkForAdStartCompleteUpdate(adId: String?) {
        if (adId != currentAdId) {
            currentAdId = adId
            val ad = currentAdCue?.getAd(adId ?: "")
            adTrackerDelegate.switchAds(ad, isLive)
        }
    }

    /**
     * Acts only when the clicked id changes to a non-null value. Storing null on reset lets the
     * same id fire again later. The browser opens the first clickthrough of the first linear
     * creative of the current ad.
     */
    private fun adClickManager(clickedAdIdFromState: String?, currentAdCue: ResolvedAdCue?, adId: String?) {

        if (clickedAdId != clickedAdIdFromState) {
            clickedAdIdFromState?.let {
                adTrackerDelegate.trackAdClick()
                adTrackerDelegate.trackAdInvitationAccepted()
                currentAdCue?.let {
                    val linearCreatives = currentAdCue.getVastCreatives(adId ?: "", ResolvedAdCue.CreativeType.LINEAR)?.mapNotNull { it.linear }
                    val playbackDetail = linearCreatives?.firstOrNull()
                    playbackDetail?.getClickthrough()?.first()?.let {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it.url))
                        context.startActivity(browserIntent)
                    }
                }
            }
            clickedAdId = clickedAdIdFromState
        }
    }

    private fun adCueNotResolved(adCue: AdCue): Boolean {
        return !resolvedAdCues.containsKey(adCue.id)
    }

    /**
     * For example, with currentTime 100 s and maxAdDistance 60, the threshold is 160 s, so a cue
     * starting at 150 s passes the time rule and one at 170 s does not.
     */
    private fun shouldResolveAdCue(adCue: AdCue): Boolean {
        val adLevel = options.playerVars.adLevel
        val maxDistanceThreshold = currentTime.plus(Seconds(options.playerVars.maxAdDistance.toLong()))
        val midrollLevels =  (adLevel == AdLevel.ALL || adLevel == AdLevel.MIDROLL_ONLY)
        val prerollLevels =  (adLevel == AdLevel.ALL || adLevel == AdLevel.PREROLL_ONLY)
        val hasExpectedInitialTime = adCue.timeRange.start < maxDistanceThreshold
        // Requires a known manifest entry index; while entryIdx is 0 no live midroll qualifies.
        val hasExpectedSegmentIdx = entryIdx > 0 && adCue.segmentIdx >= entryIdx
        if (isLive) {
            // Once playback has started, live prerolls are skipped and midrolls must also be near
            // in time; before that, live prerolls depend only on the ad level and midrolls ignore
            // the time limit.
            return if (entryTime != null) {
                !adCue.preroll && midrollLevels && hasExpectedSegmentIdx && hasExpectedInitialTime
            } else {
                if (adCue.preroll) {
                    prerollLevels
                } else {
                    midrollLevels && hasExpectedSegmentIdx
                }
            }
        } else {
            // Non-live cues are chosen by ad level alone, with no time or segment rules.
            if (adCue.preroll) {
                return prerollLevels
            }
            return midrollLevels
        }
    }
}
