/*
 * Wraps the Google Cast framework so the app can send video playlists and audio streams to a
 * receiver, follow the cast session and report playback analytics. initCastContext must run first:
 * it sets the session manager and registers the session listener. When a session starts or
 * resumes, that listener fetches the remote media client and attaches the media callback to it.
 * Metadata updates are compared with the cached ids, and status updates drive analytics; both are
 * then passed on to registered Listener objects. Launch methods cache the requested videos or
 * audio even while disconnected but send loads only when connected, and a video launch loads the
 * chosen item first and appends the rest of the playlist only after the receiver accepts it.
 */
package com.cylara.chromecast

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler

import androidx.compose.runtime.internal.StabilityInferred
import androidx.mediarouter.app.MediaRouteButton

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.images.WebImage
import com.cylara.R
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.AudioPlayerAnalytics
import com.cylara.analytics.ComscoreComponent
import com.cylara.analytics.MediaScreen
import com.cylara.analytics.VideoPlayerAnalytics
import com.cylara.application.NBCApplication
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.NBCAudioInfo
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.NetworkUtils
import com.cylara.video.isHlsStream

import org.json.JSONObject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@StabilityInferred(parameters = 0)
/**
 * Adapter class to the Chrome Cast Framework
 *
 * The CastManager sits between calling code and the Chrome Cast Framework; it tracks the cast
 * session, reports playback analytics and broadcasts cast events to registered listeners
 */
open class CastManager : VideoPlayerAnalytics, AudioPlayerAnalytics {
    // local data members
    private lateinit var sessionManager: SessionManager
    /**
     * Last known receiver position in ms, stored as an Int. setVideoProgress refreshes it
     * asynchronously, so a read may return the value from before the latest refresh.
     */
    private var videoProgress: Int = 0
    /**
     * Read only for the VideoCaptionsEnabled flag, after a successful video load.
     */
    private val prefs: SharedPreferences
    private val application: NBCApplication

    // remote data members
    protected var remoteMediaClient: RemoteMediaClient? = null
    /**
     * Set true when a session starts or resumes and false when it ends. launchAudioOnRemote,
     * launchVideoOnRemote and setCaptionsEnabled check it before sending anything to the receiver.
     */
    var isConnected = false

    // media stream information

    var currentItemId: String? = null
    /**
     * Playlist and host ids last seen in the receiver's metadata. Together with currentItemId they
     * detect metadata changes, and teardown clears all three.
     */
    var currentPlaylistId: String? = null
    var currentHostId: String? = null
    /**
     * Playlist from the latest video launch. videoInfo and the clip-load tracking in
     * announceMetadataEvent look up items here by id.
     */
    private var currentVideos: List<NBCVideoInfo>? = null
    private var currentAudio: NBCAudioInfo? = null
    /**
     * Position to report instead of the receiver's own while a seek is buffering. -1 means none,
     * and onStatusUpdated resets it to -1 on any state other than buffering.
     */
    private var pendingSeekPosition = -1

    /**
     * True from the metadata change that marks a clip loaded until the clip ends, unloads or the
     * session is torn down. It keeps clip-unload analytics from firing for a clip that was never
     * tracked as loaded.
     */
    private var isSessionStarted: Boolean = false
    /**
     * Chooses which analytics branch announceMediaEvent and teardown take. launchAudioOnRemote
     * sets it, and launchVideoOnRemote clears it only once connected.
     */
    var isPlayingAudioStream: Boolean = false
        private set

    private val eventTracker: AnalyticsEventTracker
    private val crashManager: CrashManager
    private val sessionManagerListener: SessionManagerListener<Session>
    private val remoteCallback: RemoteMediaClient.Callback
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this manager, so
     * posted work runs on that thread.
     */
    internal val handler = Handler()
    /**
     * Shared id for the single subtitle track that subtitleTracksForVideo builds and the track
     * that setCaptionsEnabled activates; the two must stay equal.
     */
    private val ENGLISH_TRACK_ID = 1L

    /**
     * Pulls dependencies from AppModule and builds both callback objects. They only take effect
     * once initCastContext registers the session listener and a session connects.
     */
    init {
        application = AppModule.application
        crashManager = AppModule.crashManager
        prefs = AppModule.sharedPreferences
        eventTracker = AppModule.eventTracker
        sessionManagerListener = object : SessionManagerListener<Session> {
            override fun onSessionEnded(session: Session, error: Int) {
                isConnected = false
                // The media callback is detached before teardown, so later updates from this
                // client stop reaching this manager after listeners hear of the disconnect.
                remoteMediaClient?.unregisterCallback(remoteCallback)
                teardown()

            }

            override fun onSessionResuming(session: Session, sessionId: String) {

            }

            // A resumed session reattaches to the remote client but, unlike a new session, does
            // not notify listeners of a connect.
            override fun onSessionResumed(session: Session, wasSuspended: Boolean) {
                connect()
            }

            override fun onSessionResumeFailed(session: Session, error: Int) {

            }

            override fun onSessionSuspended(session: Session, reason: Int) {

            }

            override fun onSessionEnding(session: Session) {

            }

            override fun onSessionStarting(session: Session) {

            }

            override fun onSessionStartFailed(session: Session, error: Int) {

            }

            override fun onSessionStarted(session: Session, sessionId: String) {
                // The client is attached first, so listeners reacting to onConnected already see
                // isConnected true and the media callback registered.
                connect()
                announceConnectEvent()
            }

            private fun connect() {
                // Reads the client from the current cast session, which needs sessionManager set
                // by initCastContext. The connected flag is set even if the session has no client.
                remoteMediaClient = sessionManager.currentCastSession?.remoteMediaClient
                isConnected = true
                remoteMediaClient?.registerCallback(remoteCallback)
            }
        }

        remoteCallback = object : RemoteMediaClient.Callback() {
            override fun onMetadataUpdated() {
                val metadata = remoteMediaClient?.mediaInfo?.metadata
                metadata?.let {
                    // These are the keys mediaMetadataForVideo writes. Audio loaded by
                    // launchAudioOnRemote has none of them, so all three read as null.
                    val playlistId = it.getString(MEDIA_METADATA_KEY_PLAYLIST_ID)
                    val videoId = it.getString(MEDIA_METADATA_KEY_VIDEO_ID)
                    val hostId = it.getString(MEDIA_METADATA_KEY_HOST_ID)

                    // Example: a launch with a null playlist id stores "" in the metadata. After
                    // teardown has nulled the cache, the first update compares "" with null,
                    // reports a change and caches ""; later updates with the same ids report
                    // nothing.
                    if (playlistId != currentPlaylistId || videoId != currentItemId || hostId != currentHostId) {
                        NBCLog.i("CAST_MANAGER", "Meta data change: $videoId $playlistId $hostId")
                        // Listeners and analytics see the new ids before the cache is updated.
                        announceMetadataEvent(videoId, playlistId, hostId)

                        currentItemId = videoId
                        currentPlaylistId = playlistId
                        currentHostId = hostId
                    }
                }
            }

            override fun onSendingRemoteMediaRequest() {

            }

            override fun onAdBreakStatusUpdated() {

            }

            override fun onStatusUpdated() {
                val mediaStatus = remoteMediaClient?.mediaStatus
                mediaStatus?.let {
                    // Any state other than buffering means a pending seek is over, so progress
                    // goes back to reading the receiver's position.
                    if (it.playerState != MediaStatus.PLAYER_STATE_BUFFERING) {
                        pendingSeekPosition = -1
                    }

                    NBCLog.i("CAST_MANAGER", "Player state change: ${it.playerState} ${it.idleReason}")
                    // Runs on every status update, including updates that repeat the previous
                    // player state.
                    announceMediaEvent()
                }
            }

            override fun onPreloadStatusUpdated() {

            }

            override fun onQueueStatusUpdated() {

            }
        }

    }

    /**
     * Analytics progress. Each read also schedules a refresh, so the value can lag the receiver by
     * one read.
     */
    override val progress: Long get() {
        return getVideoProgress().toLong()
    }

    /**
     * Associate with the Chrome Cast session manager and listen for session lifecycle events
     */
    fun initCastContext(context: Context) {
        // Without Play Services, sessionManager stays uninitialized and no session callbacks are
        // registered.
        if (!isCastSupported()) return

        try {
            val castContext = CastContext.getSharedInstance(context)
            sessionManager = castContext.sessionManager
            // Removing first keeps a repeated call from registering the same listener twice.
            sessionManager.removeSessionManagerListener(sessionManagerListener)
            sessionManager.addSessionManagerListener(sessionManagerListener)
        } catch (e: Exception) {
            // On failure the error is reported and swallowed, and sessionManager may still be
            // unset.
            crashManager.reportNonfatal(e, "initCastContext")
        }
    }

    override val mediaScreen: MediaScreen = MediaScreen.CAST

    override val playerName: String
        get() {
            return "Cast"
        }

    override val videoInfo: NBCVideoInfo?
        get() {
            // Resolves to the cached playlist item whose id the receiver last reported. It is null
            // when no video was launched or the id is not in the list.
            return currentVideos?.firstOrNull { it.id == currentItemId }
        }

    override val audioInfo: NBCAudioInfo?
        get() {
            return currentAudio
        }

    /**
     * Notified in insertion order. The list allows duplicates, so a listener added twice is
     * notified twice.
     */
    private val listeners = mutableListOf<Listener>()

    interface Listener {
        fun onConnected()
        fun onDisconnected()
        fun onMediaStatusChange(mediaStatus: MediaStatus)
        fun onMetadataChange(videoId: String?, playlistId: String?, hostId: String?)
    }

    fun addListener(listener: Listener): Boolean {
        // Always returns true, because the list accepts duplicates.
        return listeners.add(listener)
    }

    fun removeListener(listener: Listener): Boolean = listeners.remove(listener)

    /** True while the receiver plays the loaded media. */
    val isPlaying: Boolean
        get() = remoteMediaClient?.mediaStatus?.playerState == MediaStatus.PLAYER_STATE_PLAYING

    /** Stops what the receiver plays; the cast session stays connected. */
    fun stopPlayback() {
        // Has no effect when no client is attached.
        remoteMediaClient?.stop()
    }

    /**
     * Plays an audio stream on the receiver, titled with the stream's title and description and
     * shown with imageUrl. A stream without a duration is live.
     */
    fun launchAudioOnRemote(audio: NBCAudioInfo, imageUrl: String?) {
        // A missing stream URL aborts before any state changes. Otherwise the audio is cached even
        // when disconnected, so audioInfo is set although nothing is sent.
        val url = audio.streamUrl ?: return
        currentAudio = audio
        if (!isConnected) return
        // Marks audio mode before loading, so announceMediaEvent routes the receiver's updates to
        // audio analytics.
        isPlayingAudioStream = true
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC).apply {
            audio.title?.let { putString(MediaMetadata.KEY_TITLE, it) }
            audio.description?.let { putString(MediaMetadata.KEY_SUBTITLE, it) }
            imageUrl?.let { addImage(WebImage(Uri.parse(it))) }
        }
        // HLS URLs get the HLS MIME type and all others get audio/mpeg. A null duration makes the
        // stream live; any duration makes it buffered.
        val mediaInfo = MediaInfo.Builder(url)
                .setContentType(if (Uri.parse(url).isHlsStream) "application/x-mpegURL" else "audio/mpeg")
                .setStreamType(if (audio.duration == null) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .build()
        // Replaces the receiver's queue with this single autoplay item, starting at index 0.
        remoteMediaClient?.queueLoad(arrayOf(MediaQueueItem.Builder(mediaInfo).setAutoplay(true).build()), 0, 0, JSONObject())
    }

    /**
     * Notify all listeners of the media event.
     *
     * Response to a change in Chrome Cast playback state; broadcasts the message to all listeners
     */
    private fun announceMediaEvent() {

        // The state is read again from the client rather than passed in, so it reflects the latest
        // status at call time.
        val playerState = remoteMediaClient?.mediaStatus?.playerState

        when (playerState) {
            MediaStatus.PLAYER_STATE_PLAYING -> {
                if (isPlayingAudioStream) {
                    audioInfo?.let {
                        eventTracker.trackActionAudioSessionStart(this)
                        eventTracker.trackActionAudioPlay()
                    }
                } else {
                    // No analytics fire when the reported id is not in the cached playlist.
                    videoInfo?.let { video ->
                        eventTracker.trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PLAY, progress)
                        eventTracker.trackActionClipPlay(video)
                    }
                }
            }
            MediaStatus.PLAYER_STATE_PAUSED -> {
                if (isPlayingAudioStream) {
                    audioInfo?.let {
                        eventTracker.trackActionAudioUnload()
                    }
                } else {
                    videoInfo?.let { video ->
                        eventTracker.trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PAUSE, progress)
                        eventTracker.trackActionClipPause(video, this@CastManager.mediaScreen)
                    }
                }
            }
            MediaStatus.PLAYER_STATE_IDLE -> {
                if (isPlayingAudioStream) {
                    audioInfo?.let {
                        eventTracker.trackActionAudioUnload()
                    }
                } else {
                    videoInfo?.let { video ->

                        // Check for idle reason
                        when (remoteMediaClient?.mediaStatus?.idleReason) {
                            // A finished clip records end and unload and clears isSessionStarted,
                            // so teardown does not unload it a second time.
                            MediaStatus.IDLE_REASON_FINISHED -> {
                                eventTracker.trackActionClipEnd(video, this@CastManager.mediaScreen)
                                eventTracker.trackActionClipUnload(video)
                                isSessionStarted = false
                            }
                            else -> {
                                // Any idle reason other than none unloads the clip
                                if (remoteMediaClient?.mediaStatus?.idleReason != 0) {
                                    eventTracker.trackActionClipUnload(video)
                                    isSessionStarted = false
                                }
                            }
                        }
                    }
                }
            }
        }

        // Listeners hear about the status after the analytics above. If the client or its status
        // is gone by then, none are called.
        listeners.forEach { l ->
            remoteMediaClient?.mediaStatus?.let { mediaStatus -> l.onMediaStatusChange(mediaStatus) }
        }
    }

    /**
     * Response to a change in Chrome Cast metadata; broadcasts the message to all listeners
     */
    private fun announceMetadataEvent(videoId: String?, playlistId: String?, hostId: String?) {

        // Listeners are told first. Then, for video only, the clip load is tracked when the id
        // matches a cached item.
        listeners.forEach { l -> l.onMetadataChange(videoId, playlistId, hostId) }

        if (!isPlayingAudioStream) {
            currentVideos?.firstOrNull { it.id == videoId }?.let {
                eventTracker.trackActionClipLoad(this, it)
            }
            // Set even when no cached item matched the id; later unload tracking still needs
            // videoInfo to resolve.
            isSessionStarted = true
        }
    }

    /**
     * Ends tracking for whatever was playing, resets the cached receiver ids so the next metadata
     * update counts as a change, and notifies listeners of the disconnect. It runs on session end
     * and is also public.
     */
    fun teardown() {
        // Audio unload is tracked whenever audio mode is on and audioInfo is set; a video unload
        // also needs a clip marked as started.
        if (isPlayingAudioStream) {
            audioInfo?.let {
                eventTracker.trackActionAudioUnload()
            }
        } else if (isSessionStarted) {
            videoInfo?.let {
                eventTracker.trackActionClipUnload(it)
            }
        }
        isSessionStarted = false
        currentItemId = null
        currentPlaylistId = null
        currentHostId = null
        announceDisconnectEvent()
    }

    /**
     * Response to a change in Chrome Cast connection state; broadcasts the message to all listeners
     */
    private fun announceConnectEvent() {

        listeners.forEach { l -> l.onConnected() }
    }

    /**
     * Response to a change in Chrome Cast connection state; broadcasts the message to all listeners
     */
    private fun announceDisconnectEvent() {

        listeners.forEach { l -> l.onDisconnected() }
    }

    /**
     * Check for availability of Google Play Services; this value affects the ability to support
     * casting
     */
    fun isCastSupported(): Boolean {
        // Checked against the application context on every call. initCastContext and
        // associateWithButton both return early when it fails.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application) == ConnectionResult.SUCCESS
    }

    /**
     * Associate this cast manager with a user interface component.
     *
     *
     * This will cause operations on the cast button to invoke the associated callbacks
     *
     */
    fun associateWithButton(castButton: MediaRouteButton) {

        if (!isCastSupported()) return

        NBCLog.d("CAST_MANAGER", "setupChromeCast")
        // The framework drives the button. Sessions it starts reach this manager only through the
        // listener that initCastContext registered.
        CastButtonFactory.setUpMediaRouteButton(application, castButton)
    }

    /**
     * Get the current video progress from the Chrome Cast hardware.
     *
     *
     * If there is no active connection the progress is 0; otherwise the position is refreshed
     * asynchronously and the last known position is returned
     *
     */
    private fun getVideoProgress(): Int {
        setVideoProgress()
        return videoProgress
    }

    private fun setVideoProgress() {
        // A pending seek of 1 ms or more wins: pendingSeekPosition 5000 makes progress 5000
        // without asking the receiver. Otherwise a connected manager posts a position read, and a
        // disconnected one reports 0 at once.
        if (pendingSeekPosition >= 1) {
            videoProgress = pendingSeekPosition
            return
        }

        if (isConnected) {
            handler.post {
                videoProgress = remoteMediaClient?.approximateStreamPosition?.toInt() ?: 0
            }
        } else {
            videoProgress = 0
        }
    }

    /**
     * enable video captions on the Chrome Cast screen.
     *
     * @param enabled
     */
    fun setCaptionsEnabled(enabled: Boolean) {
        if (!isConnected) return

        try {
            // Enabling activates only the fixed subtitle id, and an empty array turns every track
            // off.
            val trackList = if (enabled) longArrayOf(ENGLISH_TRACK_ID) else LongArray(0)
            remoteMediaClient?.setActiveMediaTracks(trackList)
        } catch (e: Exception) {
            // Failures are reported without being rethrown.
            crashManager.reportNonfatal(e, "CastManager:" + "captions")
        }
    }

    /**
     * Generate metadata for a NBCVideoInfo object.
     *
     * @param   vidItem NBCVideoInfo object from the video playlist or queue item
     * @return  the metadata
     */
    private fun mediaMetadataForVideo(vidItem: NBCVideoInfo, playlistId: String?, hostId: String?): MediaMetadata {
        // Movie-type metadata carrying the title, summary, a square thumbnail and the custom id
        // keys that onMetadataUpdated reads back.
        val mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        // The thumbnail is requested at cast_art_size in both dimensions with square crop modes;
        // without a thumbnail no image is added.
        if (!vidItem.thumbnail.isNullOrEmpty()) {
            val dataModel = ImageDataModel(vidItem.thumbnail)

            mediaMetadata.addImage( WebImage(Uri.parse(dataModel.buildUrl(
                    application.resources.getInteger(R.integer.cast_art_size),
                    application.resources.getInteger(R.integer.cast_art_size),
                    AIMSDataModel.AIMSMode.SMART_T_CROP,
                    CloudinaryDataModel.CloudinaryCrop.APPS_1X1)
            ))
            )
        }

        mediaMetadata.putString(MediaMetadata.KEY_TITLE, vidItem.title ?: "")
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, vidItem.summary ?: "")
        // Null playlist and host ids become empty strings, so the receiver's metadata never holds
        // nulls for them.
        mediaMetadata.putString(MEDIA_METADATA_KEY_PLAYLIST_ID, playlistId ?: "")
        mediaMetadata.putString(MEDIA_METADATA_KEY_VIDEO_ID, vidItem.id)
        mediaMetadata.putString(MEDIA_METADATA_KEY_HOST_ID, hostId ?: "")

        return mediaMetadata
    }

    /**
     * Get subtitle track(s) associated with an NBCVideoInfo object.
     * @param vidItem the video object to create tracks for
     * @return a list of compatible tracks
     */
    private fun subtitleTracksForVideo(vidItem: NBCVideoInfo): List<MediaTrack> {

        // Videos without a VTT URL get no tracks, so no track with ENGLISH_TRACK_ID exists for
        // setCaptionsEnabled to select.
        if (vidItem.vttUrl == null) return emptyList()

        return listOf(
                MediaTrack.Builder(ENGLISH_TRACK_ID, MediaTrack.TYPE_TEXT)
                        .setName("English Subtitle")
                        .setSubtype(MediaTrack.SUBTYPE_CAPTIONS)
                        .setContentId(vidItem.vttUrl)
                        .setLanguage("en-US")
                        .build()
        )
    }

    /**
     * Select an item from the video queue to start on the Chrome Cast device.
     */
    fun launchVideoOnRemote(vidItems: List<NBCVideoInfo>, playlistId: String?, hostId: String?,
                            itemPosition: Int, playbackStartPosMs: Long) {

        // Switching from audio drops the cached stream. isPlayingAudioStream stays set until the
        // connected path below clears it.
        if (isPlayingAudioStream) {
            currentAudio = null
        }

        // The previous clip is unloaded in analytics before the playlist is replaced, because
        // videoInfo looks that clip up in currentVideos.
        if (isSessionStarted) {
            videoInfo?.let {
                eventTracker.trackActionClipUnload(it)
                isSessionStarted = false
            }
        }

        // Cached before the connection check, so a later metadata update can still match ids
        // against it.
        currentVideos = vidItems

        if (!isConnected) return

        // itemPosition must index into vidItems, or this throws.
        val vidItem = vidItems[itemPosition]
        val mediaMetadata = mediaMetadataForVideo(vidItem, playlistId, hostId)
        val subTrackList = subtitleTracksForVideo(vidItem)

        isPlayingAudioStream = false
        // A null content source launches nothing. Otherwise the redirect is resolved
        // asynchronously and the result is handled on the main thread.
        vidItem.contentSrc?.let { sourceUrl ->
            NetworkUtils.rxGetRedirectedUrl(sourceUrl, true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ReportErrorObserver("CastManager: launchVideoOnRemote",{ redirected ->
                        // Without a redirect the source URL itself is cast.
                        val url = redirected ?: sourceUrl
                        NBCLog.i("CAST_MANAGER", "Launch url original: ${vidItem.contentSrc}")
                        NBCLog.i("CAST_MANAGER", "Launch url redirected: $url")

                        // Use the stream for the video
                        when {
                            // HLS is loaded directly from the main-thread callback, while MP4 is
                            // posted to the handler to run later; both send the same kind of load.
                            Uri.parse(url).isHlsStream -> {
                                NBCLog.i("CAST_MANAGER", "Launch HLS: $url")
                                launchMediaItem(getMediaInfo(url, "application/x-mpegURL", mediaMetadata, subTrackList),
                                        playbackStartPosMs, vidItems, itemPosition, playlistId, hostId)
                            }
                            else -> {
                                NBCLog.i("CAST_MANAGER", "Launch SD mp4: $url")
                                val mediaInfo = getMediaInfo(url, "video/mp4", mediaMetadata, subTrackList)
                                handler.post {
                                    launchMediaItem(mediaInfo, playbackStartPosMs, vidItems, itemPosition, playlistId, hostId)}
                            }
                        }
                    }))
        }
    }

    /**
     * Loads only the chosen item, starting at startTimeMs converted to seconds, so 90500 ms
     * becomes 90.5. The rest of the playlist is appended only after the receiver reports success;
     * a failed load queues nothing more.
     */
    internal fun launchMediaItem(mediaInfo: MediaInfo, startTimeMs: Long, vidItems: List<NBCVideoInfo>,
                                 itemPosition: Int, playlistId: String?, hostId: String?) {

        val queueItem = MediaQueueItem.Builder(mediaInfo)
                .setAutoplay(true)
                .setStartTime(startTimeMs / 1000.0)
                .build()

        val queueResponse = remoteMediaClient?.queueLoad(arrayOf<MediaQueueItem>(queueItem), 0, 0, JSONObject())

        queueResponse?.setResultCallback(object : ResultCallback<RemoteMediaClient.MediaChannelResult>{
            override fun onResult(mediaResult: RemoteMediaClient.MediaChannelResult) {
                if (mediaResult.status.isSuccess) {
                    // Captions follow the stored preference, off when unset, and are applied once
                    // the new media and its tracks are loaded.
                    setCaptionsEnabled(prefs.getBoolean("VideoCaptionsEnabled", false))
                    loadQueueItems(vidItems, itemPosition, playlistId, hostId)
                }
            }
        })
    }

    /**
     * Appends the other playlist items in wrap-around order after the launched one: with five
     * items and itemPosition 2, the queue gets items 3, 4, 0, 1. With a single item nothing is
     * added.
     */
    private fun loadQueueItems(vidItems: List<NBCVideoInfo>, itemPosition: Int, playlistId: String?, hostId: String?) {

        val clipItems = mutableListOf<NBCVideoInfo>()

        // Trim non-relevant items
        if (itemPosition < vidItems.size - 1) {
            clipItems.addAll(vidItems.subList(itemPosition + 1, vidItems.size))
        }
        if (itemPosition > 0) {
            clipItems.addAll(vidItems.subList(0, itemPosition))
        }

        // Resolve redirects off the main thread
        val redirectResolution: Observable<MediaQueueItem> = Observable.from(clipItems)
                .observeOn(Schedulers.io())
                .flatMap { vidItem ->
                    val url = vidItem.contentSrc

                    url?.let {
                        val mediaMetadata = mediaMetadataForVideo(vidItem, playlistId, hostId)
                        val subTrackList = subtitleTracksForVideo(vidItem)
                        // The blocking redirect lookup runs on the io scheduler, one item at a
                        // time.
                        val redirectUrl = NetworkUtils.getRedirectedUrl(url, true)

                        NBCLog.i("CAST_MANAGER", "Load url original: ${url}")
                        NBCLog.i("CAST_MANAGER", "Load url redirected: $redirectUrl")

                        // Use the stream for the video
                        val mediaInfo: MediaInfo
                        val uri = Uri.parse(redirectUrl)
                        if (uri.isHlsStream) {
                            NBCLog.i("CAST_MANAGER", "Load HLS $redirectUrl")
                            mediaInfo = getMediaInfo(redirectUrl, "application/x-mpegURL", mediaMetadata, subTrackList)
                        } else {
                            NBCLog.i("CAST_MANAGER", "Load SD mp4 $redirectUrl")
                            mediaInfo = getMediaInfo(redirectUrl, "video/mp4", mediaMetadata, subTrackList)
                        }
                        // Each item is wrapped in a one-element Observable, so flatMap emits items
                        // in clipItems order.
                        val item = MediaQueueItem.Builder(mediaInfo)
                                .setAutoplay(true)
                                .build()
                        Observable.just(item)
                    }
                }

        // Each append is posted to the handler's thread in emission order; errors go to
        // ReportErrorObserver under this tag.
        redirectResolution.subscribe(ReportErrorObserver("CastManager: populatequeue", { item ->
            handler.post {
                remoteMediaClient?.queueAppendItem(item, JSONObject())
            }
        }))
    }

    /**
     * Every stream built here is typed STREAM_TYPE_NONE. Tracks are attached only when a list is
     * passed, and the audio callback passes none.
     */
    internal fun getMediaInfo(url: String, mimeType: String, mediaMetadata: MediaMetadata, mediaTracks: List<MediaTrack>? = null): MediaInfo {
        val mediaInfoBuilder = MediaInfo.Builder(url)
                .setContentType(mimeType)
                .setStreamType(MediaInfo.STREAM_TYPE_NONE)
                .setMetadata(mediaMetadata)

        mediaTracks?.let {
            mediaInfoBuilder.setMediaTracks(it)
        }

        return mediaInfoBuilder.build()
    }

    /**
     * Loads a resolved audio stream URL into the remote queue
     */

    internal class LaunchAudioOnRemoteCallback : (String) -> Unit {
        /**
         * Both fields must be assigned before invoke, or it throws. Without a remote client,
         * invoke does nothing.
         */
        lateinit var mediaMetadata :MediaMetadata
        lateinit var castManager: CastManager

        override fun invoke(resolvedUrl: String) {
            castManager.remoteMediaClient?.let {
                // The resolved URL is always typed audio/mpeg and loaded as the queue's only
                // autoplay item, replacing whatever the receiver had queued.
                val mediaInfo = castManager.getMediaInfo(resolvedUrl, "audio/mpeg", mediaMetadata)
                val queueItem = MediaQueueItem.Builder(mediaInfo)
                        .setAutoplay(true)
                        .build()
                it.queueLoad(arrayOf(queueItem), 0, 0, JSONObject())
            }
        }
    }

    companion object {

        /**
         * Custom metadata keys written by mediaMetadataForVideo and read in onMetadataUpdated;
         * changing one side alone breaks change detection.
         */
        private const val MEDIA_METADATA_KEY_PLAYLIST_ID = "PLAYLISTID"
        private const val MEDIA_METADATA_KEY_VIDEO_ID = "VIDEOID"
        private const val MEDIA_METADATA_KEY_HOST_ID = "HOSTID"
    }
}
