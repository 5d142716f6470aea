/*
 * Wraps an ExoPlayer so that callers can hand it a URL and get a media item built, prepared,
 * captioned and tracked. A configure call records a MediaItem and an isHlsStream flag, and
 * initializeAndPrepare then reads both to load the delegate, restoring any position kept by
 * savePlaybackPosition or copied over by resumeFrom. play, pause, stop and release start or stop a
 * MediaProgressPoller around the matching delegate call. setCaptionsEnabled edits the delegate's
 * track selection parameters and passes a cue callback to the listener. The remaining Player and
 * ExoPlayer members forward to the delegate unchanged.
 */
package com.cylara.video

import android.media.AudioDeviceInfo
import android.net.Uri
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import androidx.media3.common.AudioAttributes
import androidx.media3.common.AuxEffectInfo
import androidx.media3.common.C
import androidx.media3.common.DeviceInfo
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.PriorityTaskManager
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.Clock
import androidx.media3.common.util.Size
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.PlayerMessage
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.analytics.AnalyticsCollector
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.hls.DefaultHlsDataSourceFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ShuffleOrder
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.TrackSelectionArray
import androidx.media3.exoplayer.trackselection.TrackSelector
import androidx.media3.exoplayer.util.EventLogger
import androidx.media3.exoplayer.video.VideoFrameMetadataListener
import androidx.media3.exoplayer.video.spherical.CameraMotionListener
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.MediaProgressPoller

// Wrapper around an ExoPlayer that sets up media items, captions and playhead polling
class NBCExoPlayer(private val delegate: ExoPlayer) : ExoPlayer by delegate {

    /**
     * Public so that callers can reach the same listener instance that init registers on the
     * delegate. setCaptionsEnabled hands its cue callback to this listener, and release() releases
     * it before the delegate.
     */
    val playerListener = NBCExoPlayerListener()
    /**
     * Stays null until configureVideoItem, configureAudioItem or resumeFrom sets it. While it is
     * null, hasMediaItem returns false and initializeAndPrepare does nothing.
     */
    private var mediaItem: MediaItem? = null
    /**
     * Only attached in debug mode (see init), so in other builds it is created but never receives
     * events.
     */
    private val loggingListener = EventLogger()
    /**
     * C.TIME_UNSET is the sentinel for "no saved position". savePlaybackPosition writes it,
     * resumeFrom copies it, and initializeAndPrepare consumes it once and then resets it.
     */
    private var playbackPosition = C.TIME_UNSET

    /**
     * Decides how initializeAndPrepare loads mediaItem: true goes through hlsDataSourceFactory as
     * a MediaSource, false goes through setMediaItem. Each configure path sets it before it
     * assigns mediaItem, so the two stay in step.
     */
    private var isHlsStream: Boolean = true
    /**
     * Built lazily on the first HLS prepare, so sessions that only play non-HLS items never create
     * it. After that, the same factory is reused for every HLS item this wrapper loads.
     */
    private val hlsDataSourceFactory: HlsMediaSource.Factory by lazy {
        // Despite the variable name, this is a DefaultDataSource factory bound to the application
        // context rather than an HTTP-only source.
        val httpDataSourceFactory = DefaultDataSource.Factory(AppModule.context)
        val dataSourceFactory = DefaultHlsDataSourceFactory(httpDataSourceFactory)
        // With chunkless preparation turned off, the HLS source may load media segments during
        // preparation instead of relying only on the playlist's declared information.
        HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(false)
    }

    /**
     * Assigned in init, because it needs the delegate and the tracker callback from AppModule.
     */
    private val poller: MediaProgressPoller

    init {
        // The listener gets its player reference before it is registered, so it already has one by
        // the time the delegate sends its first callback.
        playerListener.setPlayer(this)
        delegate.addListener(playerListener)

        if (AppModule.isDebugMode) {
            delegate.addAnalyticsListener(loggingListener)
        }
        // The poller is given the raw delegate rather than this wrapper. It only runs between the
        // start() and stop() calls made by play, pause, stop and release below.
        poller = MediaProgressPoller(
            delegate,
            AppModule.eventTracker.playheadCallback,
        )
    }

    /**
     * Picks HLS or MP4 from the parsed Uri's isHlsStream extension and then prepares immediately.
     * subtitleUrl is used only on the MP4 branch; on the HLS branch it is not read.
     */
    fun configureVideoItem(url: String, subtitleUrl: String?) {
        val uri = Uri.parse(url)
        if (uri.isHlsStream) {
            NBCLog.d("EXOPLAYER", "Load HLS video: $uri")
            configureHlsVideoItem(uri)
        } else {
            NBCLog.d("EXOPLAYER", "Load standard video: $uri")
            configureMp4VideoItem(uri, subtitleUrl)
        }
        // Runs after either branch has set mediaItem and isHlsStream, so the prepare always sees
        // the item that was just configured.
        initializeAndPrepare()
    }

    /** Replaces the current item with an audio stream (HLS or a plain audio file) and prepares it. */
    fun configureAudioItem(url: String) {
        val uri = Uri.parse(url)
        // HLS audio reuses the video HLS builder, so it gets the same M3U8 MIME type and is loaded
        // through hlsDataSourceFactory.
        if (uri.isHlsStream) {
            NBCLog.d("EXOPLAYER", "Load HLS audio: $uri")
            configureHlsVideoItem(uri)
        } else {
            NBCLog.d("EXOPLAYER", "Load audio: $uri")
            isHlsStream = false
            // No MIME type is set here, so the player infers the container from the URI itself.
            mediaItem = MediaItem.fromUri(uri)
        }
        initializeAndPrepare()
    }

    /**
     * Setting APPLICATION_M3U8 explicitly marks the item as HLS even when the URL has no .m3u8
     * suffix. Setting isHlsStream to true sends it down the MediaSource path in
     * initializeAndPrepare.
     */
    private fun configureHlsVideoItem(uri: Uri) {
        isHlsStream = true
        mediaItem = MediaItem.Builder()
            .setUri(uri)
            .setMimeType(MimeTypes.APPLICATION_M3U8)
            .build()
    }

    /**
     * Builds a progressive MP4 item with at most one sideloaded SubRip caption track. For example,
     * a null subtitleUrl yields an empty list, and any non-null value yields exactly one
     * configuration.
     */
    private fun configureMp4VideoItem(
        uri: Uri,
        subtitleUrl: String?,
    ) {
        isHlsStream = false

        val subtitleConfigurations =
            subtitleUrl?.let {
                listOf(
                    MediaItem.SubtitleConfiguration.Builder(Uri.parse(it))
                        .setMimeType(MimeTypes.APPLICATION_SUBRIP).build(),
                )
            } ?: emptyList()

        mediaItem =
            MediaItem.Builder()
                .setUri(uri)
                .setMimeType(MimeTypes.VIDEO_MP4)
                .setSubtitleConfigurations(subtitleConfigurations)
                .build()
    }

    /**
     * True once any configure call has run, or after resumeFrom copied over a non-null item. It
     * does not reflect items set directly through the forwarded setMediaItem overrides.
     */
    fun hasMediaItem(): Boolean {
        return mediaItem != null
    }

    /**
     * Loads the stored item into the delegate, restores a pending position and prepares. When
     * mediaItem is null the elvis branch returns without touching the delegate. The elvis is
     * reached only in that case, because the let block returns the Unit result of prepare().
     */
    fun initializeAndPrepare() {
        mediaItem
            ?.let {
                // The HLS branch wraps the item in a MediaSource from the shared factory. The
                // other branch lets the delegate build its own default source from the MediaItem.
                if (isHlsStream) {
                    delegate.setMediaSource(hlsDataSourceFactory.createMediaSource(it))
                } else {
                    delegate.setMediaItem(it)
                }

                // The seek comes after the source is set, so it applies to the new item. Example:
                // with savePlaybackPosition having stored 42000, the delegate seeks to 42000 ms
                // and the field goes back to TIME_UNSET, so a later prepare starts from the
                // default position.
                if (C.TIME_UNSET != playbackPosition) {
                    delegate.seekTo(playbackPosition)
                    playbackPosition = C.TIME_UNSET
                }
                // The delegate then pauses itself when audio output becomes noisy, for example
                // when headphones are unplugged. That pause happens inside the delegate and does
                // not pass through this class's pause() override.
                delegate.setHandleAudioBecomingNoisy(true)
                // Preparation comes last, after source, position and noisy handling are all set.
                delegate.prepare()
            }
            ?: return
    }

    /**
     * The poller starts before playback begins, so progress reporting is running when the delegate
     * starts moving the playhead.
     */
    override fun play() {
        poller.start()
        delegate.play()
    }

    /**
     * Stops progress polling first, then pauses the delegate.
     */
    override fun pause() {
        poller.stop()
        delegate.pause()
    }

    @UnstableApi
    override fun stop() {
        // Same order as pause: polling stops before the delegate stops.
        poller.stop()
        delegate.stop()
    }

    @UnstableApi
    override fun release() {
        // Polling stops, then the listener is released, then the delegate. This keeps both from
        // touching the player once it is released.
        poller.stop()
        playerListener.release()
        delegate.release()
    }

    /** Takes over a released player's item and saved position for the next initializeAndPrepare. */
    fun resumeFrom(released: NBCExoPlayer) {
        // Copies only state. Nothing is loaded until initializeAndPrepare is called on this
        // instance. The position carries over only if savePlaybackPosition was called on the
        // released player before it was released.
        mediaItem = released.mediaItem
        isHlsStream = released.isHlsStream
        playbackPosition = released.playbackPosition
    }

    /**
     * Stores the delegate's current position in milliseconds, which the next initializeAndPrepare
     * on this player, or on one that resumes from it, seeks to.
     */
    fun savePlaybackPosition() {
        playbackPosition = delegate.currentPosition
    }

    /**
     * Returns whether the caption state was applied. Disabling always reports true and clears the
     * callback. Enabling stores the callback first and can still return false, for example when
     * the current tracks have no text group.
     */
    fun setCaptionsEnabled(enabled: Boolean, captionsListener: ((CueGroup) -> Unit)? = null): Boolean {
        return if (enabled) {
            playerListener.setCaptionsListener(captionsListener)
            enableCaptions()
        } else {
            playerListener.setCaptionsListener(null)
            disableCaptions()
        }
    }

    /**
     * Chooses the first supported track of the first text group and forces it with a per-type
     * override, which replaces any earlier text override. It also clears the text-type disable set
     * by disableCaptions. It returns false without changing parameters if the track list cannot be
     * read or has no usable text track.
     */
    private fun enableCaptions(): Boolean {
        if (!delegate.isCommandAvailable(Player.COMMAND_GET_TRACKS)) {
            return false
        }

        // Both lookups read delegate.currentTracks, which holds groups only once the delegate has
        // resolved tracks for the prepared item, so calling this too early yields false.
        val firstSubtitleTrackGroup: Tracks.Group = getFirstSubtitleTrackGroup() ?: return false
        val trackIndex: Int = getFirstSupportedTrackIndex(firstSubtitleTrackGroup) ?: return false
        // Example: if the current groups are video, audio and a text group whose track 0 is
        // unsupported but track 1 is supported, this builds an override for that text group
        // selecting index 1.
        val overrideForType =
            TrackSelectionOverride(firstSubtitleTrackGroup.mediaTrackGroup, trackIndex)
        val trackSelectionParameters =
            delegate.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .setOverrideForType(overrideForType)
                .build()
        delegate.trackSelectionParameters = trackSelectionParameters

        return true
    }

    /**
     * Only the text track type is disabled. Any override set by enableCaptions stays in the
     * parameters and is replaced the next time enableCaptions runs.
     */
    private fun disableCaptions(): Boolean {
        val trackSelectionParameters =
            delegate.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                .build()
        delegate.trackSelectionParameters = trackSelectionParameters

        return true
    }

    /**
     * The return inside forEach leaves this whole function, because forEach is inline, so the scan
     * stops at the first text group in list order.
     */
    private fun getFirstSubtitleTrackGroup(): Tracks.Group? {
        val currentTracks: Tracks = this.delegate.currentTracks

        currentTracks.groups.forEach { trackGroup ->
            if (C.TRACK_TYPE_TEXT == trackGroup.type) {
                return trackGroup
            }
        }

        return null
    }

    /**
     * Scans indices 0 until length and returns the lowest one the renderer reports as supported.
     * An empty group, or one with no supported track, yields null.
     */
    private fun getFirstSupportedTrackIndex(trackGroup: Tracks.Group): Int? {
        for (i in 0 until trackGroup.length) {
            if (trackGroup.isTrackSupported(i)) {
                return i
            }
        }

        return null
    }

    /**
     * From here to the end of the class, each override passes its arguments straight to the
     * delegate and returns its result. None of them touches mediaItem, playbackPosition, captions
     * or the poller.
     */
    override fun addAnalyticsListener(listener: AnalyticsListener) {
        delegate.addAnalyticsListener(listener)
    }

    override fun addAudioOffloadListener(listener: ExoPlayer.AudioOffloadListener) {
        delegate.addAudioOffloadListener(listener)
    }

    /**
     * Listeners added here go to the delegate alongside playerListener and are called by the
     * delegate directly.
     */
    override fun addListener(listener: Player.Listener) {
        delegate.addListener(listener)
    }

    /**
     * Playlist edits go to the delegate only. The wrapper's stored mediaItem and isHlsStream stay
     * unchanged, so a later initializeAndPrepare still loads the stored item.
     */
    override fun addMediaItem(index: Int, mediaItem: MediaItem) {
        delegate.addMediaItem(index, mediaItem)
    }

    override fun addMediaItem(mediaItem: MediaItem) {
        delegate.addMediaItem(mediaItem)
    }

    override fun addMediaItems(index: Int, mediaItems: MutableList<MediaItem>) {
        delegate.addMediaItems(index, mediaItems)
    }

    override fun addMediaItems(mediaItems: MutableList<MediaItem>) {
        delegate.addMediaItems(mediaItems)
    }

    override fun addMediaSource(index: Int, mediaSource: MediaSource) {
        delegate.addMediaSource(index, mediaSource)
    }

    override fun addMediaSource(mediaSource: MediaSource) {
        delegate.addMediaSource(mediaSource)
    }

    override fun addMediaSources(index: Int, mediaSources: MutableList<MediaSource>) {
        delegate.addMediaSources(index, mediaSources)
    }

    override fun addMediaSources(mediaSources: MutableList<MediaSource>) {
        delegate.addMediaSources(mediaSources)
    }

    override fun canAdvertiseSession(): Boolean {
        return delegate.canAdvertiseSession()
    }

    override fun clearAuxEffectInfo() {
        delegate.clearAuxEffectInfo()
    }

    override fun clearCameraMotionListener(listener: CameraMotionListener) {
        delegate.clearCameraMotionListener(listener)
    }

    override fun clearMediaItems() {
        delegate.clearMediaItems()
    }

    override fun clearVideoFrameMetadataListener(listener: VideoFrameMetadataListener) {
        delegate.clearVideoFrameMetadataListener(listener)
    }

    override fun clearVideoSurface() {
        delegate.clearVideoSurface()
    }

    override fun clearVideoSurface(surface: Surface?) {
        delegate.clearVideoSurface(surface)
    }

    override fun clearVideoSurfaceHolder(surfaceHolder: SurfaceHolder?) {
        delegate.clearVideoSurfaceHolder(surfaceHolder)
    }

    override fun clearVideoSurfaceView(surfaceView: SurfaceView?) {
        delegate.clearVideoSurfaceView(surfaceView)
    }

    override fun clearVideoTextureView(textureView: TextureView?) {
        delegate.clearVideoTextureView(textureView)
    }

    override fun createMessage(target: PlayerMessage.Target): PlayerMessage {
        return delegate.createMessage(target)
    }

    override fun decreaseDeviceVolume() {
        delegate.decreaseDeviceVolume()
    }



    override fun getAnalyticsCollector(): AnalyticsCollector {
        return delegate.analyticsCollector
    }

    override fun getApplicationLooper(): Looper {
        return delegate.applicationLooper
    }

    override fun getAudioAttributes(): AudioAttributes {
        return delegate.audioAttributes
    }

    override fun getAudioComponent(): ExoPlayer.AudioComponent? {
        return delegate.audioComponent
    }

    override fun getAudioDecoderCounters(): DecoderCounters? {
        return delegate.audioDecoderCounters
    }

    override fun getAudioFormat(): Format? {
        return delegate.audioFormat
    }

    override fun getAudioSessionId(): Int {
        return delegate.audioSessionId
    }

    override fun getAvailableCommands(): Player.Commands {
        return delegate.availableCommands
    }

    override fun getBufferedPercentage(): Int {
        return delegate.bufferedPercentage
    }

    override fun getBufferedPosition(): Long {
        return delegate.bufferedPosition
    }

    override fun getClock(): Clock {
        return delegate.clock
    }

    override fun getContentBufferedPosition(): Long {
        return delegate.contentBufferedPosition
    }

    override fun getContentDuration(): Long {
        return delegate.contentDuration
    }

    override fun getContentPosition(): Long {
        return delegate.contentPosition
    }

    override fun getCurrentAdGroupIndex(): Int {
        return delegate.currentAdGroupIndex
    }

    override fun getCurrentAdIndexInAdGroup(): Int {
        return delegate.currentAdIndexInAdGroup
    }

    override fun getCurrentCues(): CueGroup {
        return delegate.currentCues
    }

    override fun getCurrentLiveOffset(): Long {
        return delegate.currentLiveOffset
    }

    override fun getCurrentManifest(): Any? {
        return delegate.currentManifest
    }

    override fun getCurrentMediaItem(): MediaItem? {
        return delegate.currentMediaItem
    }

    override fun getCurrentMediaItemIndex(): Int {
        return delegate.currentMediaItemIndex
    }

    override fun getCurrentPeriodIndex(): Int {
        return delegate.currentPeriodIndex
    }

    /**
     * This is the same delegate value that savePlaybackPosition stores.
     */
    override fun getCurrentPosition(): Long {
        return delegate.currentPosition
    }

    override fun getCurrentTimeline(): Timeline {
        return delegate.currentTimeline
    }

    override fun getCurrentTrackGroups(): TrackGroupArray {
        return delegate.currentTrackGroups
    }

    override fun getCurrentTrackSelections(): TrackSelectionArray {
        return delegate.currentTrackSelections
    }

    /**
     * enableCaptions reads this same track list through the delegate when it looks for a text
     * group.
     */
    override fun getCurrentTracks(): Tracks {
        return delegate.currentTracks
    }

    override fun getCurrentWindowIndex(): Int {
        return delegate.currentWindowIndex
    }

    override fun getDeviceComponent(): ExoPlayer.DeviceComponent? {
        return delegate.deviceComponent
    }

    override fun getDeviceInfo(): DeviceInfo {
        return delegate.deviceInfo
    }

    override fun getDeviceVolume(): Int {
        return delegate.deviceVolume
    }

    override fun getDuration(): Long {
        return delegate.duration
    }

    override fun getMaxSeekToPreviousPosition(): Long {
        return delegate.maxSeekToPreviousPosition
    }

    override fun getMediaItemAt(index: Int): MediaItem {
        return delegate.getMediaItemAt(index)
    }

    override fun getMediaItemCount(): Int {
        return delegate.mediaItemCount
    }

    override fun getMediaMetadata(): MediaMetadata {
        return delegate.mediaMetadata
    }

    override fun getNextMediaItemIndex(): Int {
        return delegate.nextMediaItemIndex
    }

    override fun getNextWindowIndex(): Int {
        return delegate.nextWindowIndex
    }

    override fun getPauseAtEndOfMediaItems(): Boolean {
        return delegate.pauseAtEndOfMediaItems
    }

    /**
     * Reports the delegate's flag. It does not say whether the poller is running, since only play,
     * pause, stop and release change the poller.
     */
    override fun getPlayWhenReady(): Boolean {
        return delegate.playWhenReady
    }

    override fun getPlaybackLooper(): Looper {
        return delegate.playbackLooper
    }

    override fun getPlaybackParameters(): PlaybackParameters {
        return delegate.playbackParameters
    }

    override fun getPlaybackState(): Int {
        return delegate.playbackState
    }

    override fun getPlaybackSuppressionReason(): Int {
        return delegate.playbackSuppressionReason
    }

    override fun getPlayerError(): ExoPlaybackException? {
        return delegate.playerError
    }

    override fun getPlaylistMetadata(): MediaMetadata {
        return delegate.playlistMetadata
    }

    override fun getPreviousMediaItemIndex(): Int {
        return delegate.previousMediaItemIndex
    }

    override fun getPreviousWindowIndex(): Int {
        return delegate.previousWindowIndex
    }

    override fun getRenderer(index: Int): Renderer {
        return delegate.getRenderer(index)
    }

    override fun getRendererCount(): Int {
        return delegate.rendererCount
    }

    override fun getRendererType(index: Int): Int {
        return delegate.getRendererType(index)
    }

    override fun getRepeatMode(): Int {
        return delegate.repeatMode
    }

    override fun getSeekBackIncrement(): Long {
        return delegate.seekBackIncrement
    }

    override fun getSeekForwardIncrement(): Long {
        return delegate.seekForwardIncrement
    }

    override fun getSeekParameters(): SeekParameters {
        return delegate.seekParameters
    }

    override fun getShuffleModeEnabled(): Boolean {
        return delegate.shuffleModeEnabled
    }

    override fun getSkipSilenceEnabled(): Boolean {
        return delegate.skipSilenceEnabled
    }

    @UnstableApi
    override fun getSurfaceSize(): Size {
        return delegate.surfaceSize
    }

    override fun getTextComponent(): ExoPlayer.TextComponent? {
        return delegate.textComponent
    }

    override fun getTotalBufferedDuration(): Long {
        return delegate.totalBufferedDuration
    }

    /**
     * Returns whatever enableCaptions or disableCaptions last wrote, unless a caller has since
     * replaced it through the setter below.
     */
    override fun getTrackSelectionParameters(): TrackSelectionParameters {
        return delegate.trackSelectionParameters
    }

    override fun getTrackSelector(): TrackSelector? {
        return delegate.trackSelector
    }

    override fun getVideoChangeFrameRateStrategy(): Int {
        return delegate.videoChangeFrameRateStrategy
    }

    override fun getVideoComponent(): ExoPlayer.VideoComponent? {
        return delegate.videoComponent
    }

    override fun getVideoDecoderCounters(): DecoderCounters? {
        return delegate.videoDecoderCounters
    }

    override fun getVideoFormat(): Format? {
        return delegate.videoFormat
    }

    override fun getVideoScalingMode(): Int {
        return delegate.videoScalingMode
    }

    override fun getVideoSize(): VideoSize {
        return delegate.videoSize
    }

    override fun getVolume(): Float {
        return delegate.volume
    }

    override fun hasNext(): Boolean {
        return delegate.hasNext()
    }

    override fun hasNextMediaItem(): Boolean {
        return delegate.hasNextMediaItem()
    }

    override fun hasNextWindow(): Boolean {
        return delegate.hasNextWindow()
    }

    override fun hasPrevious(): Boolean {
        return delegate.hasPrevious()
    }

    override fun hasPreviousMediaItem(): Boolean {
        return delegate.hasPreviousMediaItem()
    }

    override fun hasPreviousWindow(): Boolean {
        return delegate.hasPreviousWindow()
    }

    override fun increaseDeviceVolume() {
        delegate.increaseDeviceVolume()
    }

    override fun isCommandAvailable(command: Int): Boolean {
        return delegate.isCommandAvailable(command)
    }

    override fun isCurrentMediaItemDynamic(): Boolean {
        return delegate.isCurrentMediaItemDynamic
    }

    override fun isCurrentMediaItemLive(): Boolean {
        return delegate.isCurrentMediaItemLive
    }

    override fun isCurrentMediaItemSeekable(): Boolean {
        return delegate.isCurrentMediaItemSeekable
    }

    override fun isCurrentWindowDynamic(): Boolean {
        return delegate.isCurrentWindowDynamic
    }

    override fun isCurrentWindowLive(): Boolean {
        return delegate.isCurrentWindowLive
    }

    override fun isCurrentWindowSeekable(): Boolean {
        return delegate.isCurrentWindowSeekable
    }

    override fun isDeviceMuted(): Boolean {
        return delegate.isDeviceMuted
    }

    override fun isLoading(): Boolean {
        return delegate.isLoading
    }

    override fun isPlaying(): Boolean {
        return delegate.isPlaying
    }

    override fun isPlayingAd(): Boolean {
        return delegate.isPlayingAd
    }

    override fun isTunnelingEnabled(): Boolean {
        return delegate.isTunnelingEnabled
    }

    override fun moveMediaItem(currentIndex: Int, newIndex: Int) {
        delegate.moveMediaItem(currentIndex, newIndex)
    }

    override fun moveMediaItems(fromIndex: Int, toIndex: Int, newIndex: Int) {
        delegate.moveMediaItems(fromIndex, toIndex, newIndex)
    }

    override fun next() {
        delegate.next()
    }

    /**
     * Unlike initializeAndPrepare, this prepares whatever the delegate already holds and neither
     * applies the stored mediaItem nor seeks to a saved position.
     */
    override fun prepare() {
        delegate.prepare()
    }

    override fun prepare(mediaSource: MediaSource) {
        delegate.prepare(mediaSource)
    }

    override fun prepare(mediaSource: MediaSource, resetPosition: Boolean, resetState: Boolean) {
        delegate.prepare(mediaSource, resetPosition, resetState)
    }

    override fun previous() {
        delegate.previous()
    }

    override fun removeAnalyticsListener(listener: AnalyticsListener) {
        delegate.removeAnalyticsListener(listener)
    }

    override fun removeAudioOffloadListener(listener: ExoPlayer.AudioOffloadListener) {
        delegate.removeAudioOffloadListener(listener)
    }

    override fun removeListener(listener: Player.Listener) {
        // Passing playerListener here would detach the wrapper's own listener from the delegate.
        delegate.removeListener(listener)
    }

    override fun removeMediaItem(index: Int) {
        delegate.removeMediaItem(index)
    }

    override fun removeMediaItems(fromIndex: Int, toIndex: Int) {
        delegate.removeMediaItems(fromIndex, toIndex)
    }


    override fun seekBack() {
        delegate.seekBack()
    }

    override fun seekForward() {
        delegate.seekForward()
    }

    override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        delegate.seekTo(mediaItemIndex, positionMs)
    }

    /**
     * A direct seek does not change playbackPosition, so a pending saved position is still applied
     * by the next initializeAndPrepare.
     */
    override fun seekTo(positionMs: Long) {
        delegate.seekTo(positionMs)
    }

    override fun seekToDefaultPosition() {
        delegate.seekToDefaultPosition()
    }

    override fun seekToDefaultPosition(mediaItemIndex: Int) {
        delegate.seekToDefaultPosition(mediaItemIndex)
    }

    override fun seekToNext() {
        delegate.seekToNext()
    }

    override fun seekToNextMediaItem() {
        delegate.seekToNextMediaItem()
    }

    override fun seekToNextWindow() {
        delegate.seekToNextWindow()
    }

    override fun seekToPrevious() {
        delegate.seekToPrevious()
    }

    override fun seekToPreviousMediaItem() {
        delegate.seekToPreviousMediaItem()
    }

    override fun seekToPreviousWindow() {
        delegate.seekToPreviousWindow()
    }

    override fun setAudioAttributes(audioAttributes: AudioAttributes, handleAudioFocus: Boolean) {
        delegate.setAudioAttributes(audioAttributes, handleAudioFocus)
    }

    override fun setAudioSessionId(audioSessionId: Int) {
        delegate.setAudioSessionId(audioSessionId)
    }

    override fun setAuxEffectInfo(auxEffectInfo: AuxEffectInfo) {
        delegate.setAuxEffectInfo(auxEffectInfo)
    }

    override fun setCameraMotionListener(listener: CameraMotionListener) {
        delegate.setCameraMotionListener(listener)
    }

    override fun setDeviceMuted(muted: Boolean) {
        delegate.setDeviceMuted(muted)
    }

    override fun setDeviceVolume(volume: Int) {
        delegate.setDeviceVolume(volume)
    }

    @UnstableApi
    override fun setForegroundMode(foregroundMode: Boolean) {
        delegate.setForegroundMode(foregroundMode)
    }

    override fun setHandleAudioBecomingNoisy(handleAudioBecomingNoisy: Boolean) {
        delegate.setHandleAudioBecomingNoisy(handleAudioBecomingNoisy)
    }


    /**
     * Sets the item on the delegate only. hasMediaItem and a later initializeAndPrepare still go
     * by the separately stored mediaItem.
     */
    override fun setMediaItem(mediaItem: MediaItem) {
        delegate.setMediaItem(mediaItem)
    }

    override fun setMediaItem(mediaItem: MediaItem, startPositionMs: Long) {
        delegate.setMediaItem(mediaItem, startPositionMs)
    }

    override fun setMediaItem(mediaItem: MediaItem, resetPosition: Boolean) {
        delegate.setMediaItem(mediaItem, resetPosition)
    }

    override fun setMediaItems(mediaItems: MutableList<MediaItem>) {
        delegate.setMediaItems(mediaItems)
    }

    override fun setMediaItems(
        mediaItems: MutableList<MediaItem>,
        startIndex: Int,
        startPositionMs: Long,
    ) {
        delegate.setMediaItems(mediaItems, startIndex, startPositionMs)
    }

    override fun setMediaItems(mediaItems: MutableList<MediaItem>, resetPosition: Boolean) {
        delegate.setMediaItems(mediaItems, resetPosition)
    }

    /**
     * Bypasses hlsDataSourceFactory, so the caller-built source is used as given.
     */
    override fun setMediaSource(mediaSource: MediaSource) {
        delegate.setMediaSource(mediaSource)
    }

    override fun setMediaSource(mediaSource: MediaSource, startPositionMs: Long) {
        delegate.setMediaSource(mediaSource, startPositionMs)
    }

    override fun setMediaSource(mediaSource: MediaSource, resetPosition: Boolean) {
        delegate.setMediaSource(mediaSource, resetPosition)
    }

    override fun setMediaSources(mediaSources: MutableList<MediaSource>) {
        delegate.setMediaSources(mediaSources)
    }

    override fun setMediaSources(
        mediaSources: MutableList<MediaSource>,
        startWindowIndex: Int,
        startPositionMs: Long,
    ) {
        delegate.setMediaSources(mediaSources, startWindowIndex, startPositionMs)
    }

    override fun setMediaSources(mediaSources: MutableList<MediaSource>, resetPosition: Boolean) {
        delegate.setMediaSources(mediaSources, resetPosition)
    }

    override fun setPauseAtEndOfMediaItems(pauseAtEndOfMediaItems: Boolean) {
        delegate.setPauseAtEndOfMediaItems(pauseAtEndOfMediaItems)
    }

    /**
     * Playing or pausing through this flag does not go through play() or pause(), so the poller is
     * neither started nor stopped by it.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        delegate.setPlayWhenReady(playWhenReady)
    }

    override fun setPlaybackParameters(playbackParameters: PlaybackParameters) {
        delegate.setPlaybackParameters(playbackParameters)
    }

    override fun setPlaybackSpeed(speed: Float) {
        delegate.setPlaybackSpeed(speed)
    }

    override fun setPlaylistMetadata(mediaMetadata: MediaMetadata) {
        delegate.setPlaylistMetadata(mediaMetadata)
    }

    override fun setPreferredAudioDevice(audioDeviceInfo: AudioDeviceInfo?) {
        delegate.setPreferredAudioDevice(audioDeviceInfo)
    }

    override fun setPriorityTaskManager(priorityTaskManager: PriorityTaskManager?) {
        delegate.setPriorityTaskManager(priorityTaskManager)
    }

    override fun setRepeatMode(repeatMode: Int) {
        delegate.setRepeatMode(repeatMode)
    }

    override fun setSeekParameters(seekParameters: SeekParameters?) {
        delegate.setSeekParameters(seekParameters)
    }

    override fun setShuffleModeEnabled(shuffleModeEnabled: Boolean) {
        delegate.setShuffleModeEnabled(shuffleModeEnabled)
    }

    override fun setShuffleOrder(shuffleOrder: ShuffleOrder) {
        delegate.setShuffleOrder(shuffleOrder)
    }

    override fun setSkipSilenceEnabled(skipSilenceEnabled: Boolean) {
        delegate.setSkipSilenceEnabled(skipSilenceEnabled)
    }

    /**
     * Writes the same parameters that enableCaptions and disableCaptions rebuild, so values set
     * here are the base those methods build upon.
     */
    override fun setTrackSelectionParameters(parameters: TrackSelectionParameters) {
        delegate.setTrackSelectionParameters(parameters)
    }

    override fun setVideoChangeFrameRateStrategy(videoChangeFrameRateStrategy: Int) {
        delegate.setVideoChangeFrameRateStrategy(videoChangeFrameRateStrategy)
    }

    override fun setVideoFrameMetadataListener(listener: VideoFrameMetadataListener) {
        delegate.setVideoFrameMetadataListener(listener)
    }

    override fun setVideoScalingMode(videoScalingMode: Int) {
        delegate.setVideoScalingMode(videoScalingMode)
    }

    /**
     * Surface calls attach and detach video output on the delegate. The wrapper keeps no reference
     * to any surface.
     */
    override fun setVideoSurface(surface: Surface?) {
        delegate.setVideoSurface(surface)
    }

    override fun setVideoSurfaceHolder(surfaceHolder: SurfaceHolder?) {
        delegate.setVideoSurfaceHolder(surfaceHolder)
    }

    override fun setVideoSurfaceView(surfaceView: SurfaceView?) {
        delegate.setVideoSurfaceView(surfaceView)
    }

    override fun setVideoTextureView(textureView: TextureView?) {
        delegate.setVideoTextureView(textureView)
    }

    override fun setVolume(volume: Float) {
        delegate.setVolume(volume)
    }

    @UnstableApi
    override fun setWakeMode(mode: Int) {
        // Forwarded unchanged like the rest. The wrapper sets no wake mode of its own in init or
        // initializeAndPrepare.
        delegate.setWakeMode(mode)
    }

}
