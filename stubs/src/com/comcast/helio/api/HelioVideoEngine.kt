/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): one
 * playback, handed on to media3's ExoPlayer. It renders into the views the SDK provides, applies
 * the settings stock media3 has, plays the DRM configuration through media3's DRM session manager,
 * and reports the player's events to the subscribed handlers. It inserts the client-side ad breaks
 * an INSERT alternate-content provider gives (AdInsertion). Helio's own features (live pre-roll,
 * its track selection and load heuristics) are not part of it.
 */
package com.comcast.helio.api

import android.content.Context
import android.net.Uri
import android.util.TypedValue
import android.view.SurfaceView
import android.view.TextureView
import android.view.ViewGroup
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.seamless.ExoVideoQualitySelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView
import com.comcast.helio.api.player.PlayerSettings
import com.comcast.helio.api.player.trackselection.HelioAudioTrackFilter
import com.comcast.helio.drm.DrmConfig
import com.comcast.helio.player.media.Media
import com.comcast.helio.player.model.SeekableTimeRange
import com.comcast.helio.subscription.BitrateChangedEvent
import com.comcast.helio.subscription.BufferingEvent
import com.comcast.helio.subscription.DroppedFramesEvent
import com.comcast.helio.subscription.DurationChangedEvent
import com.comcast.helio.subscription.EstimatedBandwidthChangedEvent
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.HelioEventTime
import com.comcast.helio.subscription.LoadErrorEvent
import com.comcast.helio.subscription.MetaDataEvent
import com.comcast.helio.subscription.PlayStartedEvent
import com.comcast.helio.subscription.PlayStateChangedEvent
import com.comcast.helio.subscription.PlaybackSpeedChangedEvent
import com.comcast.helio.subscription.PlayerErrorEvent
import com.comcast.helio.subscription.PlayerState
import com.comcast.helio.subscription.PositionDiscontinuityEvent
import com.comcast.helio.subscription.SeekEvent
import com.comcast.helio.subscription.TimelineChangedEvent
import com.comcast.helio.subscription.TracksChangedEvent
import com.comcast.helio.subscription.VideoFramesPerSecondChangedEvent
import com.comcast.helio.subscription.VideoSizeChangedEvent
import com.comcast.helio.subscription.VolumeChangedEvent
import com.comcast.helio.track.AudioTrack
import com.comcast.helio.track.TextTrack
import com.comcast.helio.track.TextTrackFormatType
import com.comcast.helio.track.TrackData
import com.comcast.helio.track.VideoTrack
import com.comcast.helio.track.isForced
import com.comcast.helio.track.languageOrUnknown
import com.comcast.helio.track.trackId
import java.io.IOException
import java.io.InputStream
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.DashManifestParser
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.ParsingLoadable
import com.comcast.helio.source.dash.patch.DashManifestPatcher

class HelioVideoEngine internal constructor(
    private val context: Context,
    private val media: Media,
    private val viewProvider: HelioVideoViewProvider,
    private val settings: PlayerSettings,
    private val drmConfig: DrmConfig?,
    private val resumePositionMs: Long?,
    private val shouldAutoPlay: Boolean,
    private val fallbackUrls: List<String>,
    private val audioTrackFilter: HelioAudioTrackFilter?,
    private val events: EventSubscriptionManager,
    private val altContentProvider: com.comcast.helio.ads.AsyncAltContentProvider? = null,
) {
    private val trackSelector = DefaultTrackSelector(context, adaptiveTrackSelectionFactory())
    private val player: ExoPlayer = ExoPlayer.Builder(context)
        .setTrackSelector(trackSelector)
        .setLoadControl(loadControl())
        .setBandwidthMeter(bandwidthMeter())
        .setMediaSourceFactory(mediaSourceFactory())
        .build()
    private var subtitleView: SubtitleView? = null
    private var lastState = PlayerState.IDLE
    private var playStarted = false
    private var nextFallback = 0
    private var released = false

    /** The ad breaks an INSERT provider gave at load, played between the main content's clips; null without. */
    private var adInsertion: com.comcast.helio.ads.AdInsertion? = null

    /** The tracks of the playing media and the ones selected. */
    val trackProvider = TrackProvider()

    init {
        player.setAudioAttributes(AudioAttributes.DEFAULT, settings.handleAudioFocus)
        settings.minVideoQualityCapFactory?.invoke(context)?.let { trackSelector.setParameters(it) }
        trackSelector.setParameters(
            trackSelector.parameters.buildUpon()
                .setTunnelingEnabled(settings.tunnelingEnabled)
                .apply { if (!settings.enable60fps) setMaxVideoFrameRate(30) }
                .build()
        )
        applyMaxVideoResolution()
        player.addListener(PlayerListener())
        player.addAnalyticsListener(Analytics())
        attachViews()
    }

    /** Prepares the media; playback starts when ready if auto-play is on. */
    fun load() {
        adInsertion = altContentProvider?.takeIf { it.getSupportedType() == com.comcast.helio.ads.AlternateContentStrategy.INSERT }
            ?.let { provider -> (kotlinx.coroutines.runBlocking { provider.getAltContent() } as? List<*>)?.filterIsInstance<com.comcast.helio.ads.AdBreak>() }
            ?.takeIf { it.isNotEmpty() }?.let { com.comcast.helio.ads.AdInsertion(it) }
        adInsertion?.let { player.setMediaItems(it.mediaItems(mediaItem(media.toMediaItem()))) } ?: player.setMediaItem(mediaItem(media.toMediaItem()))
        // 0 (the SDK's position when the session names none) is the default position too: a live
        // stream starts at its live edge, a VOD stream at its start.
        resumePositionMs?.takeIf { it > 0 }?.let { position ->
            adInsertion?.startPosition(position)?.let { (index, itemPositionMs) -> player.seekTo(index, itemPositionMs) } ?: player.seekTo(position)
        }
        player.playWhenReady = shouldAutoPlay
        player.prepare()
    }

    fun play() {
        player.play()
    }

    fun pause() {
        player.pause()
    }

    fun stop() {
        player.stop()
        subtitleView?.setCues(emptyList())
    }

    fun release() {
        if (released) return
        released = true
        player.release()
        subtitleView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        subtitleView = null
    }

    /** Prepares the media again after an error; a live stream restarts at its default position (live edge). */
    fun retry(fromDefaultPosition: Boolean) {
        if (fromDefaultPosition) player.seekToDefaultPosition()
        player.prepare()
    }

    /** Seeks to [positionMs] in the current window; a negative position seeks to the default position (live edge). */
    fun seekTo(positionMs: Long, withEvent: Boolean = false) {
        val old = player.currentPosition
        if (withEvent) events.handleEvent(SeekEvent(SeekEvent.State.STARTED, old, positionMs, eventTime()))
        if (positionMs < 0) player.seekToDefaultPosition() else seekPlayer(positionMs)
        pendingSeekFrom = old
    }

    /** Seeks to the stitched [positionMs]: with inserted ads, to its playlist item. */
    private fun seekPlayer(positionMs: Long) {
        adInsertion?.itemPosition(positionMs)?.let { (index, itemPositionMs) -> player.seekTo(index, itemPositionMs) } ?: player.seekTo(positionMs)
    }

    private var pendingSeekFrom: Long? = null

    fun playbackPositionMs(): Long = adInsertion?.stitchedMs(player.currentMediaItemIndex, player.currentPosition) ?: player.currentPosition

    fun getCurrentPositionMs(): Long = playbackPositionMs()

    val durationMs: Long
        get() = adInsertion?.durationMs(player.currentTimeline) ?: player.duration.takeIf { it != C.TIME_UNSET } ?: 0L

    val currentLiveOffsetMs: Long?
        get() = player.currentLiveOffset.takeIf { it != C.TIME_UNSET }

    /** For a live window: from its start (0) to its current duration, with the window's wall-clock start; null before a timeline. */
    val seekableTimeRange: SeekableTimeRange?
        get() {
            if (player.currentTimeline.isEmpty) return null
            val windowStartTimeMs = player.currentTimeline.getWindow(player.currentMediaItemIndex, Timeline.Window()).windowStartTimeMs
            return SeekableTimeRange(0L, durationMs, windowStartTimeMs.takeIf { it != C.TIME_UNSET })
        }

    /** The default start position (live edge) of the current window, in ms. */
    fun defaultWindowPositionMs(): Long? {
        val timeline = player.currentTimeline
        if (timeline.isEmpty) return null
        return timeline.getWindow(player.currentMediaItemIndex, Timeline.Window()).defaultPositionMs
    }

    fun renderedFramesCount(): Long = player.videoDecoderCounters?.renderedOutputBufferCount?.toLong() ?: 0L

    var volume: Float
        get() = player.volume
        @JvmName("setVolumeLevel")
        set(value) {
            player.volume = value
        }

    fun setVolume(volume: Float) {
        this.volume = volume
    }

    /** Helio's own helper sets the track overrides, the preferred audio languages, the channel cap and the subtitle switch. */
    private val trackSelectionHelper by lazy { com.comcast.helio.track.TrackSelectionHelper(trackSelector) }

    fun selectTrack(track: TrackData) {
        val group = player.currentTracks.groups.getOrNull(track.groupIndex) ?: return
        trackSelectionHelper.select(com.comcast.helio.track.TrackInfo(com.comcast.helio.track.TrackInfo.Position(group.mediaTrackGroup, track.trackIndex)))
    }

    /** Goes back to automatic selection for the tracks of [trackType] (a C.TRACK_TYPE_*). */
    fun clearTrack(trackType: Int) {
        trackSelector.setParameters(trackSelector.parameters.buildUpon().clearOverridesOfType(trackType).build())
    }

    fun setPreferredAudioLanguages(languages: List<String>) {
        trackSelectionHelper.setPreferredAudioLanguages(languages)
    }

    fun setPreferredTextLanguage(language: String?) {
        trackSelector.setParameters(
            trackSelector.parameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .setPreferredTextLanguage(language)
                .build()
        )
    }

    fun setMaxAudioChannelCount(count: Int) {
        trackSelectionHelper.setMaxAudioChannelCount(count)
    }

    /** Caps the video bitrate (bps) the track selector may choose; null removes the cap. */
    fun setMaxVideoBitrate(bitrate: Int?) {
        trackSelector.setParameters(trackSelector.parameters.buildUpon().setMaxVideoBitrate(bitrate ?: Int.MAX_VALUE).build())
    }

    /**
     * The video quality selector's resolution cap (from the settings) as the largest video size the
     * track selector may choose; applied at the start and after each loaded chunk, so a cap set
     * during playback is followed.
     */
    private fun applyMaxVideoResolution() {
        val max = (settings.videoQualitySelector as? ExoVideoQualitySelector)?.maximumVideoResolution
        trackSelector.setParameters(trackSelector.parameters.buildUpon().setMaxVideoSize(max?.width ?: Int.MAX_VALUE, max?.height ?: Int.MAX_VALUE).build())
    }

    fun disableSubtitles(disabled: Boolean = true) {
        trackSelectionHelper.disableSubtitles(disabled)
    }

    /**
     * Subtitle style; [textSize] with [textSizeType] as media3 Cue.TEXT_SIZE_TYPE_* (0 fraction of
     * the view height, 1 the same ignoring padding, 2 absolute pixels).
     */
    fun setSubtitleAppearance(style: CaptionStyleCompat, textSize: Float? = null, textSizeType: Int = 0) {
        subtitleView?.setStyle(style)
        textSize?.let { size ->
            when (textSizeType) {
                2 -> subtitleView?.setFixedTextSize(TypedValue.COMPLEX_UNIT_PX, size)
                else -> subtitleView?.setFractionalTextSize(size, textSizeType == 1)
            }
        }
    }

    fun setApplyEmbeddedSubtitleStyle(apply: Boolean) {
        subtitleView?.setApplyEmbeddedStyles(apply)
        subtitleView?.setApplyEmbeddedFontSizes(apply)
    }

    /** Lifts the subtitles by [offset] (a fraction of the view height). */
    fun setSubtitleVerticalOffset(offset: Float) {
        subtitleView?.setBottomPaddingFraction(SubtitleView.DEFAULT_BOTTOM_PADDING_FRACTION + offset)
    }

    /**
     * When the automatically selected audio track is not one the filter keeps, selects the kept
     * track of the same language (else the first kept track). A track the user chose stays.
     */
    private fun applyAudioTrackFilter() {
        val filter = audioTrackFilter ?: return
        if (trackSelector.parameters.overrides.values.any { it.type == C.TRACK_TYPE_AUDIO }) return
        val all = trackProvider.availableAudioTracks
        if (all.isEmpty()) return
        val kept = filter.filterTracks(all)
        val current = all.firstOrNull { it.isSelected }
        if (kept.isEmpty() || current in kept) return
        selectTrack(kept.firstOrNull { it.language == current?.language } ?: kept.first())
    }

    private fun attachViews() {
        when (val view = viewProvider.provideMainContentView()) {
            is SurfaceView -> player.setVideoSurfaceView(view)
            is TextureView -> player.setVideoTextureView(view)
        }
        val container = viewProvider.provideSubtitleViewContainer()
        subtitleView = SubtitleView(container.context).also {
            container.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    private fun mediaItem(item: MediaItem): MediaItem {
        val drm = drmConfig ?: return item
        val drmConfiguration = MediaItem.DrmConfiguration.Builder(drm.keySystem.uuid)
            .setLicenseUri(drm.licenceAcquisitionUrlOverride?.takeIf { it.isNotEmpty() })
            .setLicenseRequestHeaders(drm.extraHeaders)
            .setKeySetId(drm.offlineLicense)
            .build()
        return item.buildUpon().setDrmConfiguration(drmConfiguration).build()
    }

    /** DASH manifests go through the settings' manifest patcher, if any; other media use the default factory. */
    private fun mediaSourceFactory(): MediaSource.Factory {
        val default = DefaultMediaSourceFactory(dataSourceFactory())
        val patcher = settings.dashManifestPatcher ?: return default
        val dash = DashMediaSource.Factory(dataSourceFactory()).setManifestParser(PatchingManifestParser(patcher))
        return object : MediaSource.Factory by default {
            override fun createMediaSource(mediaItem: MediaItem): MediaSource {
                val uri = mediaItem.localConfiguration?.uri
                val isDash = mediaItem.localConfiguration?.mimeType == MimeTypes.APPLICATION_MPD
                return if (isDash && uri != null) {
                    dash.createMediaSource(mediaItem.buildUpon().setUri(patcher.resolve(uri)).build())
                } else {
                    default.createMediaSource(mediaItem)
                }
            }
        }
    }

    private class PatchingManifestParser(private val patcher: DashManifestPatcher) : ParsingLoadable.Parser<DashManifest> {
        private val parser = DashManifestParser()

        override fun parse(uri: Uri, inputStream: InputStream): DashManifest =
            patcher.patch(uri, inputStream) { manifestUri -> parser.parse(manifestUri, inputStream) }
    }

    private fun dataSourceFactory(): DataSource.Factory {
        media.dataSourceFactory?.let { return it }
        val client = settings.customHttpClient ?: return DefaultDataSource.Factory(context)
        return DefaultDataSource.Factory(context, OkHttpDataSource.Factory(client))
    }

    private fun loadControl() = DefaultLoadControl.Builder().apply {
        val bufferForPlayback = settings.initialBufferMs.coerceAtLeast(0)
        val minBuffer = (settings.streamMinimumBufferMs ?: DefaultLoadControl.DEFAULT_MIN_BUFFER_MS)
            .coerceAtLeast(bufferForPlayback)
        val maxBuffer = (DefaultLoadControl.DEFAULT_MAX_BUFFER_MS * settings.bufferMultiplier).toInt().coerceAtLeast(minBuffer)
        setBufferDurationsMs(minBuffer, maxBuffer, bufferForPlayback, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS.coerceAtLeast(bufferForPlayback))
    }.build()

    private fun bandwidthMeter() = DefaultBandwidthMeter.Builder(context).apply {
        settings.initialBitrate?.let { setInitialBitrateEstimate(it.toLong()) }
    }.build()

    private fun adaptiveTrackSelectionFactory() = AdaptiveTrackSelection.Factory(
        settings.minDurationForQualityIncreaseMs ?: AdaptiveTrackSelection.DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS,
        settings.maxDurationForQualityDecreaseMs ?: AdaptiveTrackSelection.DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
        settings.minDurationToRetainAfterDiscardMs ?: AdaptiveTrackSelection.DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS,
        settings.adaptiveTrackSelectionBandwidthFraction ?: AdaptiveTrackSelection.DEFAULT_BANDWIDTH_FRACTION,
    )

    private fun eventTime() = HelioEventTime(System.currentTimeMillis(), player.currentPosition)

    /** On a load error of the manifest, tries the next CDN's URL, if any; true when it did. */
    private fun tryNextCdn(): Boolean {
        val url = fallbackUrls.getOrNull(nextFallback++) ?: return false
        val position = player.currentPosition
        player.setMediaItem(mediaItem(media.toMediaItem().buildUpon().setUri(Uri.parse(url)).build()), position)
        player.prepare()
        return true
    }

    private inner class PlayerListener : Player.Listener {
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            if (lastState == PlayerState.READY) events.handleEvent(PlayStateChangedEvent(lastState, lastState, playWhenReady))
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            val newState = PlayerState.fromExoState(playbackState)
            events.handleEvent(PlayStateChangedEvent(lastState, newState, player.playWhenReady))
            events.handleEvent(BufferingEvent(newState == PlayerState.BUFFERING, player.playWhenReady))
            lastState = newState
            if (playbackState == Player.STATE_ENDED) adInsertion?.moveTo(-1, events::handleEvent)
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            if (playStarted) adInsertion?.moveTo(player.currentMediaItemIndex, events::handleEvent)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) adInsertion?.moveTo(player.currentMediaItemIndex, events::handleEvent)
            if (isPlaying && !playStarted) {
                playStarted = true
                events.handleEvent(PlayStartedEvent())
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            if (error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS && player.currentPosition == 0L && tryNextCdn()) return
            events.handleEvent(PlayerErrorEvent(PlayerErrorEvent.ErrorInfo(error)))
        }

        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            events.handleEvent(PositionDiscontinuityEvent(reason))
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                val from = pendingSeekFrom ?: oldPosition.positionMs
                pendingSeekFrom = null
                events.handleEvent(SeekEvent(SeekEvent.State.PROCESSED, from, newPosition.positionMs, eventTime()))
            }
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            events.handleEvent(VideoSizeChangedEvent(videoSize.width, videoSize.height, videoSize.pixelWidthHeightRatio))
        }

        override fun onVolumeChanged(volume: Float) {
            events.handleEvent(VolumeChangedEvent(volume))
        }

        override fun onTracksChanged(tracks: Tracks) {
            applyAudioTrackFilter()
            events.handleEvent(TracksChangedEvent(tracks))
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            events.handleEvent(TimelineChangedEvent(timeline, player.currentManifest))
            if (!timeline.isEmpty) events.handleEvent(DurationChangedEvent(durationMs))
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            events.handleEvent(PlaybackSpeedChangedEvent(playbackParameters.speed))
        }

        override fun onMetadata(metadata: Metadata) {
            events.handleEvent(MetaDataEvent(metadata, eventTime()))
        }

        override fun onCues(cueGroup: CueGroup) {
            subtitleView?.setCues(cueGroup.cues)
        }
    }

    private inner class Analytics : AnalyticsListener {
        override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
            val format = mediaLoadData.trackFormat ?: return
            if (mediaLoadData.trackType == C.TRACK_TYPE_AUDIO || mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
                events.handleEvent(BitrateChangedEvent(mediaLoadData.trackType, format.bitrate))
            }
            if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO && format.frameRate != Format.NO_VALUE.toFloat()) {
                events.handleEvent(VideoFramesPerSecondChangedEvent(format.frameRate))
            }
        }

        override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) = applyMaxVideoResolution()

        override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
            events.handleEvent(DroppedFramesEvent(droppedFrames, elapsedMs))
        }

        override fun onBandwidthEstimate(eventTime: AnalyticsListener.EventTime, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) {
            events.handleEvent(EstimatedBandwidthChangedEvent(totalBytesLoaded, totalLoadTimeMs.toLong(), bitrateEstimate))
        }

        override fun onLoadError(
            eventTime: AnalyticsListener.EventTime,
            loadEventInfo: LoadEventInfo,
            mediaLoadData: MediaLoadData,
            error: IOException,
            wasCanceled: Boolean,
        ) {
            events.handleEvent(LoadErrorEvent(loadEventInfo, error))
        }
    }

    /** The tracks of the current media, read from the player's Tracks. */
    inner class TrackProvider {
        val availableAudioTracks: List<AudioTrack>
            get() = tracksOf(C.TRACK_TYPE_AUDIO) { format, selected, group, index ->
                AudioTrack(
                    format.trackId(group, index), format.languageOrUnknown(), format.label, format.sampleMimeType,
                    format.codecs ?: "", format.bitrate, format.channelCount, format.roleFlags, selected, group, index,
                )
            }

        val availableTextTracks: List<TextTrack>
            get() = tracksOf(C.TRACK_TYPE_TEXT) { format, selected, group, index ->
                TextTrack(
                    format.trackId(group, index), format.languageOrUnknown(), format.label, format.sampleMimeType,
                    TextTrackFormatType.fromMimeType(format.sampleMimeType), format.isForced(), selected, group, index,
                )
            }

        val availableVideoTracks: List<VideoTrack>
            get() = tracksOf(C.TRACK_TYPE_VIDEO) { format, selected, group, index ->
                VideoTrack(format.trackId(group, index), format.bitrate, format.width, format.height, format.frameRate, selected, group, index)
            }

        val currentAudioTrack: AudioTrack? get() = availableAudioTracks.firstOrNull { it.isSelected }

        /** The stock player applies no helio cap, so the uncapped track is the current one. */
        val currentUncappedAudioTrack: AudioTrack? get() = currentAudioTrack

        val currentTextTrack: TextTrack? get() = availableTextTracks.firstOrNull { it.isSelected }

        val currentVideoTrack: VideoTrack? get() = availableVideoTracks.firstOrNull { it.isSelected }

        private fun <T> tracksOf(type: Int, make: (Format, Boolean, Int, Int) -> T): List<T> =
            player.currentTracks.groups.flatMapIndexed { groupIndex, group ->
                if (group.type != type) emptyList()
                else (0 until group.length).map { i -> make(group.getTrackFormat(i), group.isTrackSelected(i), groupIndex, i) }
            }
    }
}
