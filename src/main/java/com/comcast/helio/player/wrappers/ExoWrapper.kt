/*
 * Wraps a single ExoPlayer so the rest of the player code never touches the library directly. Each
 * constructor builds the player with shared wrapper defaults and then calls register, which hooks
 * the playback clock's timeline listener and, when an event manager is given, starts an
 * audio-capabilities receiver. Media is loaded through prepareMediaSource, after which
 * setStartPosition, seekTo, retry and stop act on the remembered currentMediaSource. The video and
 * subtitle views are held here so that stop and release can reset cues, and release must come last
 * because it frees DRM sessions, the receiver and the player.
 */
package com.comcast.helio.player.wrappers

import android.content.Context
import android.os.Handler
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.Clock
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.PlayerMessage
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.audio.AudioCapabilitiesReceiver
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.TrackSelector
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.ui.CaptionStyleCompat
import com.comcast.helio.ads.insert.HelioAdsLoader
import com.comcast.helio.ads.livepreroll.LivePrerollEventHandler
import com.comcast.helio.api.player.PlaybackSpeedControlFactory
import com.comcast.helio.api.player.PlayerSettings
import com.comcast.helio.playback.AudioListener
import com.comcast.helio.player.model.SeekableTimeRange
import com.comcast.helio.player.util.PlaybackClock
import com.comcast.helio.player.wrappers.mediaSource.MediaSourceProvider
import com.comcast.helio.player.wrappers.mediaSource.PlaylistMediaSourceProvider
import com.comcast.helio.subscription.AudioCapabilitiesChangedEvent
import com.comcast.helio.subscription.EventSubscriptionManager

internal class ExoWrapper {

    private val player: ExoPlayer

    /**
     * Built with this wrapper so it can read player state, and its timeline listener is attached
     * during construction.
     */
    internal val playbackClock = PlaybackClock(this)
    /**
     * Starts at -1 and is not updated by the methods below.
     */
    private var currentPlaylistIndex = -1
    private val eventSubscriptionManager: EventSubscriptionManager?
    private val drmSessionManagerProvider: DrmSessionManagerProvider?

    private var audioCapabilitiesReceiver: AudioCapabilitiesReceiver? = null

    /**
     * Set only for the single-source path of prepareMediaSource; null for playlists, after stop
     * and after release, which makes retry a no-op and makes setStartPosition seek normally.
     */
    private var currentMediaSource: MediaSource? = null

    internal var volume: Float
        get() = player.volume
        set(newVolume) {
            player.volume = newVolume
        }

    internal var playWhenReady: Boolean
        get() = player.playWhenReady
        set(value) {
            player.playWhenReady = value
        }

    internal val bufferedPositionMs: Long
        get() = player.contentBufferedPosition

    internal val playbackState: Int
        get() = player.playbackState

    internal val currentWindowIndex: Int
        get() = player.currentMediaItemIndex

    internal val contentPosition: Long
        get() = player.contentPosition

    internal val currentPosition: Long
        get() = player.currentPosition

    internal val duration: Long
        get() = player.duration

    /**
     * C.TIME_UNSET is mapped to null, so callers get null whenever the player cannot report a live
     * offset, for example during on-demand playback.
     */
    internal val currentLiveOffset: Long?
        get() = player.currentLiveOffset.takeIf { it != C.TIME_UNSET }

    /**
     * Fallback used by getContentDuration when the player has no positive content duration yet.
     */
    internal var parsedManifestDuration = 0L

    internal var videoView: View? = null
        private set

    internal var subtitleView: HelioSubtitleView? = null
        private set

    constructor(
        context: Context,
        renderersFactory: RenderersFactory,
        trackSelector: TrackSelector,
        loadControl: LoadControl,
        drmSessionManagerProvider: DrmSessionManagerProvider?,
        bandwidthMeter: BandwidthMeter,
        eventSubscriptionManager: EventSubscriptionManager?,
        playbackSpeedControlFactory: PlaybackSpeedControlFactory,
        playerSettings: PlayerSettings,
    ) {
        // Supplies its own media source factory, load control, bandwidth meter and an analytics
        // collector on the default clock, unlike the shorter constructor, which leaves those to
        // the builder defaults.
        val exoPlayerBuilder = ExoPlayer.Builder(
            context,
            renderersFactory,
            DefaultMediaSourceFactory(context, DefaultExtractorsFactory()),
            trackSelector,
            loadControl,
            bandwidthMeter,
            DefaultAnalyticsCollector(Clock.DEFAULT),
        ).setVodPlaybackSpeedControl(playbackSpeedControlFactory.createVodPlaybackSpeedControl())
            .setLivePlaybackSpeedControl(playbackSpeedControlFactory.createLivePlaybackSpeedControl())
        player = exoPlayerBuilder.buildWithWrapperDefaults(playerSettings.handleAudioFocus).build()
        this.drmSessionManagerProvider = drmSessionManagerProvider
        player.addAnalyticsListener(playbackClock.getTimelineChangedListener())
        this.eventSubscriptionManager = eventSubscriptionManager
        register(context)
    }

    constructor(
        context: Context,
        renderersFactory: RenderersFactory,
        trackSelector: TrackSelector,
        eventSubscriptionManager: EventSubscriptionManager?,
        playbackSpeedControlFactory: PlaybackSpeedControlFactory,
        playerSettings: PlayerSettings,
    ) {
        val exoPlayerBuilder = ExoPlayer.Builder(context, renderersFactory)
            .setTrackSelector(trackSelector)
            .setVodPlaybackSpeedControl(playbackSpeedControlFactory.createVodPlaybackSpeedControl())
            .setLivePlaybackSpeedControl(playbackSpeedControlFactory.createLivePlaybackSpeedControl())
        player = exoPlayerBuilder.buildWithWrapperDefaults(playerSettings.handleAudioFocus).build()
        // This constructor has no DRM provider, so release skips the DRM session release step.
        drmSessionManagerProvider = null
        player.addAnalyticsListener(playbackClock.getTimelineChangedListener())
        this.eventSubscriptionManager = eventSubscriptionManager
        register(context)
    }

    private fun register(context: Context) {
        player.addAnalyticsListener(playbackClock.getTimelineChangedListener())
        eventSubscriptionManager?.let {
            // Each audio capability change is forwarded as an event to the subscription manager;
            // the receiver is kept so release can unregister it.
            val receiver = AudioCapabilitiesReceiver(context) { capabilities ->
                it.handleEvent(AudioCapabilitiesChangedEvent(capabilities = capabilities))
            }.apply {
                register()
            }
            audioCapabilitiesReceiver = receiver
        }
    }

    internal fun experimentalAdStallResiliency(isAdStallResiliencyEnabled: Boolean) {
        player.experimentalSetAdStallResiliency(isAdStallResiliencyEnabled)
    }

    internal fun clearVideoSurface() {
        player.clearVideoSurface()
        videoView = null
    }

    internal fun createMessage(target: PlayerMessage.Target): PlayerMessage {
        return player.createMessage(target)
    }

    /**
     * Only SurfaceView and TextureView are accepted; any other view throws and leaves the previous
     * videoView unchanged.
     */
    internal fun setVideoView(view: View) {
        val isSurfaceView = view is SurfaceView
        if (isSurfaceView || view is TextureView) {
            if (isSurfaceView) {
                player.setVideoSurfaceView(view as SurfaceView)
            } else if (view is TextureView) {
                player.setVideoTextureView(view)
            }
            videoView = view
        } else {
            throw IllegalArgumentException("ExoWrapper may only set a SurfaceView or TextureView for its Video View")
        }
    }

    /**
     * Clears the stored view even when a different view is passed, then detaches the given view's
     * listener; a null argument only clears the field.
     */
    internal fun removeSubtitleView(view: HelioSubtitleView?) {
        subtitleView = null
        view?.let { player.removeListener(it) }
    }

    /**
     * The previous view is detached first, so at most one subtitle view receives player callbacks
     * at a time.
     */
    internal fun addSubtitleView(view: HelioSubtitleView?) {
        removeSubtitleView(subtitleView)
        subtitleView = view
        view?.let { player.addListener(it) }
    }

    /**
     * Does nothing if no subtitle view is attached; the text size is changed only when
     * fixedTextSize is non-null, and fixedTextSizeUnit is ignored otherwise.
     */
    internal fun setSubtitleAppearance(
        styleCompat: CaptionStyleCompat,
        fixedTextSize: Float?,
        fixedTextSizeUnit: Int,
    ) {
        subtitleView?.apply {
            setAppearance(styleCompat)

            fixedTextSize?.let {
                setFixedTextSize(fixedTextSizeUnit, it)
            }
        }
    }

    internal fun setApplyEmbeddedSubtitleStyle(applyStyle: Boolean) {
        subtitleView?.setApplyEmbeddedSubtitleStyle(applyStyle)
    }

    internal fun setSubtitleOffsetFromBottom(offset: Int) {
        subtitleView?.apply {
            setVerticalOffset(offset)
        }
    }

    /**
     * The player reports C.TIME_UNSET or 0 before the duration is known, so any non-positive value
     * falls back to the parsed manifest figure; for example, 0 with parsedManifestDuration 120000
     * returns 120000.
     */
    internal fun getContentDuration(): Long = player.contentDuration.takeIf { it > 0 } ?: parsedManifestDuration

    internal fun getSeekableTimeRange(): SeekableTimeRange {
        return playbackClock.getSeekableTimeRange()
    }

    internal fun getDefaultPositionMs(): Long {
        return playbackClock.getDefaultPositionMs()
    }

    internal fun getElapsedPresentationTimeMs(): Long {
        return playbackClock.getElapsedPresentationTimeMs()
    }

    /**
     * A playlist provider has all of its sources appended to the existing queue and leaves
     * currentMediaSource as it was, while other providers must yield at least one source, of which
     * only the first is used and it replaces the queue.
     */
    internal fun prepareMediaSource(mediaSourceProvider: MediaSourceProvider) {
        if (mediaSourceProvider is PlaylistMediaSourceProvider) {
            playlistMediaSources = mediaSourceProvider.getMediaSources().also {
                player.addMediaSources(it)
            }
            player.prepare()
        } else {
            mediaSourceProvider.getMediaSources().firstOrNull()?.also {
                currentMediaSource = it
                player.setMediaSource(it)
                player.prepare()
            } ?: throw IllegalArgumentException("MediaSourceProvider did not provide MediaSource!")
        }
    }

    private var playlistMediaSources: List<MediaSource>? = null

    @Suppress("ComplexCondition")
    internal fun setStartPosition(
        startPositionIsDynamic: Boolean,
        startPositionMs: Long,
    ) {
        // For a dynamic start on DASH the window default start position is changed instead of
        // seeking; for example, 5000 ms becomes 5,000,000 us. Every other case seeks to the given
        // position.
        when {
            !startPositionIsDynamic -> {
                seekTo(startPositionMs)
            }
            startPositionIsDynamic -> {
                (currentMediaSource)?.let {
                    if (it is DashMediaSource) {
                        it.setWindowDefaultStartPosition(Util.msToUs(startPositionMs))
                    } else {
                        seekTo(startPositionMs)
                    }
                } ?: run {
                    seekTo(startPositionMs)
                }
            }
        }
    }

    /**
     * Seek parameters are stored on the player, so the mode chosen here also applies to later
     * seeks made through the player; null selects the library default.
     */
    internal fun seekTo(position: Long, isExact: Boolean? = null) {
        player.setSeekParameters(
            when (isExact) {
                true -> SeekParameters.EXACT
                false -> SeekParameters.CLOSEST_SYNC
                else -> SeekParameters.DEFAULT
            },
        )
        player.seekTo(position)
    }

    /**
     * The current source is forgotten even without a reset, so a later retry has nothing to
     * rebuild; reset also empties the queue and the timeline.
     */
    internal fun stop(reset: Boolean) {
        currentMediaSource = null
        player.stop()
        subtitleView?.resetCues()
        if (reset) {
            player.clearMediaItems()
        }
    }

    /**
     * Rebuilds the queue from the remembered source and prepares again. With fromWindowDefault,
     * playback starts at item 0's default position; otherwise C.INDEX_UNSET tells the library to
     * keep the current position. Returns null when there is no current source.
     */
    internal fun retry(fromWindowDefault: Boolean) = currentMediaSource?.let {
        player.setMediaSources(
            listOf(it),
            if (fromWindowDefault) 0 else C.INDEX_UNSET,
            C.TIME_UNSET,
        )
        player.prepare()
    }

    internal fun seekToDefaultPosition() = player.seekToDefaultPosition()

    /**
     * DRM sessions for the current item are released before the player so they are not left open
     * once the player is gone.
     */
    internal fun release() {
        currentMediaSource?.let { source ->
            drmSessionManagerProvider?.get(source.mediaItem)?.release()
        }
        currentMediaSource = null
        try {
            audioCapabilitiesReceiver?.unregister()
        } catch (e: RuntimeException) {
            // Failures while unregistering the receiver are ignored
        }
        player.release()
        subtitleView?.resetCues()
    }

    /**
     * Each call creates a new Handler whose messages run on the player's internal playback thread,
     * not the caller's thread.
     */
    internal fun getPlaybackHandler(): Handler {
        return Handler(player.playbackLooper)
    }

    /**
     * False before any media is prepared and after stop with reset, because both leave an empty
     * timeline.
     */
    internal fun isPlayerActive() = player.currentTimeline != Timeline.EMPTY

    internal fun getClockForLogging() = playbackClock.toString()

    internal fun addListener(listener: Player.Listener) = player.addListener(listener)

    internal fun addAudioListener(listener: AudioListener) =
        player.addAnalyticsListener(AudioAnalyticsListener(listener))

    /**
     * Adapts plain callback functions into a player listener so callers need not implement the
     * listener interface.
     */
    internal fun addListener(
        onTimelineChangedFn: (Int, Int) -> Unit,
        onPlaybackStateChanged: (Boolean) -> Unit,
        onPlayerErrorFn: (Exception?) -> Unit,
        onPositionDiscontinuityFn: (Player.PositionInfo, Player.PositionInfo) -> Unit,
    ) {
        player.addListener(
            object : CallbackPlayerListener(
                onTimelineChangedFn,
                onPlaybackStateChanged,
                onPlayerErrorFn,
                onPositionDiscontinuityFn,
            ) {},
        )
    }

    internal fun addAnalyticsListener(listener: AnalyticsListener) {
        player.addAnalyticsListener(listener)
    }

    internal fun attachToAdsLoader(adsLoader: HelioAdsLoader) {
        player.let { adsLoader.setPlayer(it) }
    }

    internal fun attachToLivePrerollAdEventHandler(prerollAdEventHandler: LivePrerollEventHandler) {
        player.let { prerollAdEventHandler.setPlayer(it) }
    }

    /**
     * The counters are null when no video decoder is enabled, giving 0; ensureUpdated is called
     * first so the count reflects the latest values from the playback thread.
     */
    internal fun getRenderedFramesCount(): Int {
        return player.videoDecoderCounters?.apply {
            ensureUpdated()
        }?.renderedOutputBufferCount ?: 0
    }

    /**
     * Only DASH manifests are inspected: event messages of the current period are decoded from
     * bytes as UTF-8 text and tested for the substring, and any other manifest type, or a missing
     * period, yields false.
     */
    internal fun periodContainsSignal(signal: String): Boolean {
        return (player.currentManifest as? DashManifest)?.let {
            it.getPeriod(player.currentPeriodIndex)?.eventStreams?.flatMap { eventStream ->
                eventStream.events.asList()
            }?.any { eventMessage ->
                String(eventMessage.messageData).contains(signal)
            }
        } ?: false
    }

    /**
     * Applied by both constructors so that release, foreground-mode timeout and media audio
     * attributes are always set the same way; handleAudioFocus decides whether the player manages
     * audio focus itself.
     */
    private fun ExoPlayer.Builder.buildWithWrapperDefaults(handleAudioFocus: Boolean) =
        setReleaseTimeoutMs(RELEASE_TIMEOUT_MS)
            .experimentalSetForegroundModeTimeoutMs(RELEASE_TIMEOUT_MS)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .build(),
                handleAudioFocus,
            )

    private companion object {
        // Used both as the release timeout and as the foreground-mode timeout.
        const val RELEASE_TIMEOUT_MS = 3500L
    }
}
