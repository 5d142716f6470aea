/*
 * Supplies the VOD-specific parts of the player engine item: seekable range calculation,
 * conversion from stitched to main-content position, ad break manager setup and the CSAI ad
 * provider. When enableCSAI is set, ad breaks go to csaiAdBreakManager and the current seekable
 * range is the duration without stitched ads. Otherwise the SSAI manager and the full stitched
 * duration are used. While loading or rebuffering, positions read from the player are also moved
 * onto a CSAI break that starts 1ms later.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.vod

import com.comcast.helio.ads.AlternateContentStrategy
import com.comcast.helio.ads.AsyncAltContentProvider
import com.comcast.helio.source.dash.patch.DashManifestPatcher
import com.comcast.helio.source.dash.patch.NoOpDashManifestPatcherImpl
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemImpl
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.sessionController.InternalPlaybackEventListener
import com.sky.core.player.sdk.shared.utils.StitchedUtils
import com.sky.core.player.sdk.time.SeekableTimeRange
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import kotlin.properties.Delegates
import kotlinx.coroutines.launch
import org.kodein.di.DI

/**
 * VOD implementation of [PlayerEngineItemImpl].
 *
 * @property videoPlayerView An instance of [VideoPlayerView] used to render the video.
 * @property capabilities Indicates the different capabilities of the device in which the player will run.
 * @property configuration All model and configurations parsed to the SDK will be packed here.
 * @property playbackType Indicates to the SDK which type of asset is going to be played.
 * @property kodein An instance of DI the allows to access our DI graph.
 */
internal class VodPlayerEngineItemImpl(
    videoPlayerView: VideoPlayerView,
    capabilities: Capabilities,
    configuration: Configuration,
    playbackType: PlaybackType,
    listener: InternalPlaybackEventListener?,
    kodein: DI,
) : PlayerEngineItemImpl(videoPlayerView, capabilities, configuration, playbackType, listener, kodein) {

    /**
     * Sets startedPlaybackWithinMainAsset once the playhead moves forward while PLAYING. After it
     * becomes true, this observer no longer changes it.
     */
    override var lastKnownPlayhead: Long? by Delegates.observable(0L) { _, oldValue, newValue ->
        if (!startedPlaybackWithinMainAsset && oldValue != null && newValue != null) {
            startedPlaybackWithinMainAsset = newValue > oldValue && lastKnownPlayState == PlayerState.PLAYING
        }
    }

    companion object {
        private const val TAG = "VodPlayerEngineItemImpl"
    }

    /**
     * While loading or rebuffering, moves a position that is 1ms before a mapped CSAI ad break
     * onto the start of that ad break.
     */
    protected fun adjustSeekPositionIfNeeded(position: Long) =
        when (lastKnownPlayState) {
            null,
            PlayerState.LOADING,
            PlayerState.REBUFFERING,
            -> {
                // For example, position 29999 with a mapped break starting at 30000 returns 30000.
                // A position exactly at a break start is returned unchanged.
                val csaiAdBreakExists = csaiAdBreakManager.obtainMappedAdBreaks().firstOrNull { data -> data.timeOffset / 1_000 == position + 1 } != null
                if (csaiAdBreakExists) position.plus(1) else position
            }
            else -> position
        }

    override fun calcSeekableTimeRangeAndReportIfNew() {
        fun calcSeekableTimeRangeWithAdsRemoved(
            adBreaks: List<AdBreakData>,
        ): SeekableTimeRange = SeekableTimeRange(
            StitchedUtils.getDurationWithoutStitchedAds(adBreaks, player?.durationMs ?: 0),
        )

        mainThreadCoroutineScope.launch {
            // Both ranges are always computed and sent to listeners, but only one is kept as
            // currentSeekableTimeRange. With no player, the duration is 0.
            val stitchedSeekableTimeRange = SeekableTimeRange(player?.durationMs ?: 0)
            val mainContentSeekableTimeRange = calcSeekableTimeRangeWithAdsRemoved(
                obtainAdBreaks(),
            )
            val newValue = if (enableCSAI) mainContentSeekableTimeRange else stitchedSeekableTimeRange
            // Listeners are notified only when the chosen range changes, so a change in the other
            // range alone is not reported.
            if (newValue != currentSeekableTimeRange) {
                currentSeekableTimeRange = newValue
                forEachListener {
                    it.playbackDurationChanged(stitchedSeekableTimeRange, mainContentSeekableTimeRange)
                }
            }
        }
    }

    override fun canCheckPlayerIsStalled() = stallChecker.canCheckPlayerStalled(lastKnownPlayState, playoutResponse?.assetType, forLiveSmartScrub = false)

    override fun createCSAIAdvertProvider(): AsyncAltContentProvider = VodAsyncAdProvider()

    override fun createDashManifestPatcherStrategy(
        response: PlayoutResponse?,
    ): DashManifestPatcher = NoOpDashManifestPatcherImpl()

    override fun getAdBreaksForSeek(): List<AdBreakData> = obtainAdBreaks()

    override fun getCurrentPositionInMilliseconds(): Long {
        // Falls back to the last known playhead, and then to 0, when there is no player or it
        // yields null.
        val currentTime = player?.playbackPositionMs()
            ?: lastKnownPlayhead ?: 0L

        // Borrows a timeline object from stitchedTimelinePool and fills it through the conversion.
        // The object goes back to the pool before mainContentPlaybackTimeMS is read and adjusted.
        return stitchedTimelinePool.remove().let {
            StitchedUtils.convertStitchedToMainContentPositionMillis(it, obtainAdBreaks(), currentTime)
                .also(stitchedTimelinePool::offer)
        }.mainContentPlaybackTimeMS.let(::adjustSeekPositionIfNeeded)
    }

    override fun notifyCustomTriggersDuringMainContent(position: Long, endPosition: Long) {
        // Triggers fire over the range from the last main-content playhead to endPosition, and
        // nothing fires while that playhead is null.
        lastKnownMainContentPlayhead?.let {
            cvCueTriggerController.notifyTriggersInPlayheadRange(
                it..endPosition,
            )
        }
    }

    override fun obtainMappedAdBreak(adBreakId: String) = csaiAdBreakManager.obtainMappedAdBreak(adBreakId)

    /**
     * Only the no-op ad provider gets a during-ad time event; with any other provider this returns
     * null.
     */
    override fun obtainPlaybackTimeEventDuringAd(position: Long, endPosition: Long): ((PlayerEngineItemListener) -> Unit)? =
        when (asyncAltContentProvider) {
            is NoOpAsyncAdProvider -> { { it.playbackCurrentTimeChanged(position, endPosition) } }
            else -> null
        }

    /**
     * With a real ad provider, both values passed to the listener are endPosition clamped at 0 and
     * then adjusted. With the no-op provider, position and endPosition pass through unchanged.
     */
    override fun obtainPlaybackTimeEventDuringMainContent(position: Long, endPosition: Long): (PlayerEngineItemListener) -> Unit =
        (if (asyncAltContentProvider !is NoOpAsyncAdProvider) adjustSeekPositionIfNeeded(maxOf(0L, endPosition)) else position).let { position ->
            val mainContentEndPosition = if (asyncAltContentProvider is NoOpAsyncAdProvider) endPosition else position
            return { it.playbackCurrentTimeChanged(position, mainContentEndPosition) }
        }

    override fun onManifestSSAIAdbreakDataReceived(adBreaks: List<AdBreakData>) = ssaiAdBreakManager.onAdBreaksReceived(adBreaks)

    override suspend fun runTicker() {
        // Ticks that arrive after the player is released do nothing.
        if (!isPlayerReleased) {
            playbackTimeChanged()
        }
    }

    override fun setUpAdBreakMappers(adBreakData: List<AdBreakData>, assetType: PlaybackType) {
        // Exactly one manager receives the breaks, chosen by enableCSAI.
        when (enableCSAI) {
            true -> {
                CvLog.d(TAG) { "setUpAdBreakMappers | CSAI: $enableCSAI, will use csaiAdBreakManager" }
                csaiAdBreakManager.onAdBreaksReceived(adBreakData)
            }

            false -> {
                CvLog.d(TAG) { "setUpAdBreakMappers | CSAI disabled, will use ssaiAdBreakManager" }
                ssaiAdBreakManager.onAdBreaksReceived(adBreakData)
            }
        }

        CvLog.d(TAG) { "setUpAdBreakMappers | ad break mappers set up" }
    }

    override fun notifyCustomTriggersDuringAd(position: Long) {
        // no-op
    }

    /**
     * Class responsible for creating Helio compatible ads to be rendered on CSAI
     */
    inner class VodAsyncAdProvider : AsyncAltContentProvider {
        /**
         * Ad breaks are built by csaiAdBreakManager and offered under the INSERT strategy.
         */
        override suspend fun getAltContent(): Any? =
            csaiAdBreakManager.processVodCSAIHelioAdBreaks()

        override fun getSupportedType(): AlternateContentStrategy = AlternateContentStrategy.INSERT
    }
}
