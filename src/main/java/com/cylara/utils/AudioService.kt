/*
 * Runs background audio for live streams and podcasts as a media browser service. Commands arrive
 * at the media session callback from session clients, start intents, audio focus changes and the
 * cast listener. The callback drives one ExoPlayer wrapper, whose listener callbacks push state
 * into a notification updater. A live stream plays in two passes: onPlay first resolves the
 * stream's redirect through onPlayFromUri, and the player's ready callback re-enters onPlay with
 * uriLoaded set. Podcast positions are saved to and restored from playback markers. While a cast
 * device is connected, playback is handed to it and the local player, focus and teardown steps are
 * skipped.
 */
package com.cylara.utils

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING
import android.support.v4.media.session.PlaybackStateCompat.STATE_CONNECTING
import android.support.v4.media.session.PlaybackStateCompat.STATE_ERROR
import android.support.v4.media.session.PlaybackStateCompat.STATE_NONE
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED
import android.widget.Toast

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.os.postDelayed
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer

import com.google.android.gms.cast.MediaStatus
import com.cylara.R
import com.cylara.analytics.AdobeAnalyticsComponent
import com.cylara.analytics.AudioPlayerAnalytics
import com.cylara.analytics.MediaScreen
import com.cylara.chromecast.CastManager
import com.cylara.composables.audiostreams.ui.models.toAudioData
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.NBCAudioInfo
import com.cylara.network.ConnectivityHelper
import com.cylara.video.NBCExoPlayer
import com.cylara.video.playbackmarker.PlaybackMarkerManager

import java.util.NoSuchElementException
import java.util.concurrent.TimeUnit

import kotlin.math.max
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Owns the single player and media session; the lateinit fields are assigned in onCreate, so
 * nothing may touch them before it runs.
 */
@StabilityInferred(parameters = 0)
class AudioService : MediaBrowserServiceCompat() {

    /**
     * Set after a transient focus loss or a delayed focus grant; the next AUDIOFOCUS_GAIN only
     * unmutes or restarts when it is true, and stop and item changes clear it.
     */
    internal var handleFocusGain = false

    /**
     * True once a saved marker has been applied to the current item, which keeps onPlay from
     * seeking back again; cleared on item change, on stop and when a podcast restarts from zero.
     */
    internal var isRestored = false

    /** When true, the next tearDownPlayback() keeps the audio focus. Reset by tearDownPlayback(). */
    internal var skipAbandonFocusOnTransientLoss = false

    /**
     * Created in initMediaSession; its isActive flag is what onPlay and the cast listener check to
     * decide whether setUpPlayback is needed.
     */
    internal lateinit var mediaSession: MediaSessionCompat

    /**
     * Created in initAudioPlayer, which also wires its listener callbacks to the updater and the
     * session callback.
     */
    internal lateinit var audioPlayer: NBCExoPlayer

    private val connectivityHelper: ConnectivityHelper = ConnectivityHelper()

    /**
     * Created in initUpdater; owns the media notification and the state shown in it.
     */
    internal lateinit var updater: MediaMetadataStateUpdater

    /**
     * Chooses between removing and detaching the foreground notification in tearDownPlayback; set
     * by the dismiss event and cleared by each onPlayFromUri.
     */
    internal var isNotificationDismissed = false

    /**
     * Pending redirect lookup started by onPlayFromUri; cancelCall unsubscribes it.
     */
    internal var subscription: Subscription? = null

    /**
     * Last guide id seen by getAudioData; a different id marks a new item.
     */
    private var previousGuideId: String? = null

    /**
     * Set by setUpPlayback; on API 33 and later onDestroy pushes state -1 to the updater only when
     * it is true.
     */
    private var hasUserStartedAudio = false

    /**
     * Lets onDestroy cancel the notification only when the service went down through
     * onTaskRemoved.
     */
    private var wasTaskRemoved = false

    /**
     * Updated by the visibility event; a newly connected cast device only receives the stream
     * while this is true.
     */
    private var isUiVisible = false

    /**
     * Holds the delayed stop armed by a transient focus loss; play, stop, every focus change and
     * abandonAudioFocus clear it.
     */
    internal val transientLossHandler = Handler(Looper.getMainLooper())

    /**
     * Runs the delayed cleanup after a dismiss event; onDestroy drops any that is still pending.
     */
    private val dismissNotificationHandler = Handler(Looper.getMainLooper())

    private val playheadUpdateHandler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms until stopPlayheadUpdates removes it; it keeps ticking while
     * paused but pushes STATE_PLAYING with the position only while the player is playing.
     */
    private val playheadUpdateRunnable = object : Runnable {
        override fun run() {
            if (audioPlayer.isPlaying) {
                val position = audioPlayer.currentPosition
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, position)
            }
            playheadUpdateHandler.postDelayed(this, 1000L)
        }
    }

    /**
     * Kept so that abandonAudioFocus releases the same request object that requestAudioFocus
     * registered.
     */
    private var audioFocusRequest: AudioFocusRequest? = null
    private var audioFocusRequestCompat: AudioFocusRequestCompat? = null

    /**
     * Passed to the session-start tracking call; each getter reads live values when it is called.
     */
    private val audioAnalytics = object : AudioPlayerAnalytics {
        override val audioInfo get() = getAudioData().audioInfo

        override val progress get() = audioPlayer.currentPosition

        override val playerName get() = "Exoplayer"

        // With 0 running activities the screen is BACKGROUND; with 1 or more it is FOREGROUND.
        override val mediaScreen: MediaScreen
            get() {
                val numActivitiesRunning = AppModule.application.runningActivities
                return if (numActivitiesRunning < 1) MediaScreen.BACKGROUND else MediaScreen.FOREGROUND
            }

    }

    /**
     * Event bus handler, active between register in onCreate and unregister in onDestroy.
     */
    fun onEventMainThread(event: AudioUiVisibilityChangedEvent) {
        isUiVisible = event.isVisible
    }

    /**
     * Stops playback at once, which leaves foreground and removes the notification because the
     * dismissed flag is set first; one second later the flag for user-started audio is cleared and
     * the updater's notification is cancelled.
     */
    fun onEventMainThread(event: DismissNotificationEvent) {
        isNotificationDismissed = true
        cancelCall()
        stopAudioPlayerPlayback()
        val delay = TimeUnit.SECONDS.toMillis(1)
        dismissNotificationHandler.postDelayed(object : Runnable {
            override fun run() {
                hasUserStartedAudio = false
                updater.cancel()
            }

        }, delay)
    }

    /**
     * Session callback that all playback commands go through; it keeps the two-pass load flag and
     * the marker tracking job.
     */
    private val mediaSessionCallback =
        object : MediaSessionCompat.Callback() {

            // True only between a completed load (player ready, or the cast path) and the next
            // live onPlay, which consumes it.
            private var uriLoaded = false
            private var trackingJob: Job? = null

            // Set by onPause and cleared by onPlay and onPlayFromUri.
            private var pausedByUser = false

            // Invoked by the player's ready listener; unless the user has paused, it re-enters
            // onPlay with uriLoaded set, so a live stream goes on to actually play.
            val readyListener: () -> Unit = {
                NBCLog.v(LOG_TAG, "Audio asset onReady")
                if (!pausedByUser) {
                    uriLoaded = true
                    onPlay()
                }
            }

            // Launches at most one loop on the main dispatcher that saves the current position as
            // the guide id's marker every 10 seconds, writing on IO.
            @Suppress("NAME_SHADOWING")
            private fun startTracking(scope: CoroutineScope) {
                // A running job is reused, so repeated onPlay calls never start a second loop.
                if (trackingJob == null || trackingJob?.isActive == false) {
                    trackingJob = scope.launch(Dispatchers.Main) {
                        while (isActive) {
                            delay(10.seconds)

                            // Once the player stops playing, the job is cancelled, which ends the
                            // loop.
                            if (!audioPlayer.isPlaying) {
                                stopTracking()
                            }

                            val position = audioPlayer.currentPosition.toDouble()
                            val guideId = getAudioData().audioInfo.guideId ?: ""
                            withContext(Dispatchers.IO) {
                                PlaybackMarkerManager.setMarker(applicationContext, guideId, position)
                            }
                        }
                    }
                }
            }

            // Nulls the job after cancelling it so that the next startTracking launches a fresh
            // one.
            @Suppress("NAME_SHADOWING")
            fun stopTracking() {
                trackingJob?.cancel()
                trackingJob = null
            }

            override fun onMediaButtonEvent(mediaButtonEvent: Intent?): Boolean {
                return super.onMediaButtonEvent(mediaButtonEvent)
            }

            // A live stream (podcastAudio false) without a loaded URI is sent to onPlayFromUri and
            // returns; the ready callback then calls back in with uriLoaded true, which is
            // consumed here. A null podcastAudio takes neither the live branch nor the podcast
            // branches.
            override fun onPlay() {
                pausedByUser = false
                if (getAudioData().podcastAudio == false) {
                    if (!uriLoaded) {
                        val streamUrl = getAudioData().audioInfo.streamUrl ?: ""
                        onPlayFromUri(streamUrl.toUri(), null)
                        return
                    }

                    uriLoaded = false
                }

                // Cancels the pending one-minute stop from a transient focus loss.
                transientLossHandler.removeCallbacksAndMessages(null)

                // An inactive session means focus and the foreground service are not set up yet.
                if (!mediaSession.isActive) {
                    setUpPlayback()
                }

                // Restart a finished podcast from the beginning
                if (getAudioData().podcastAudio == true) {
                    val duration = getAudioData().audioInfo.duration ?: audioPlayer.contentDuration
                    val currentPosition = audioPlayer.currentPosition

                    // The duration comes from the audio info, else the player. For example, with
                    // duration 300000 ms and position 299500 ms, 299500 is at least 299000, so
                    // playback restarts at 0 and the marker is reset. A duration of 0 or less
                    // skips this.
                    if (duration > 0 && currentPosition >= duration - 1000) {
                        audioPlayer.seekTo(0L)
                        isRestored = false
                        resetPodcastMarker()
                    }
                }

                // While casting, the remote device plays and the local player stays idle.
                if (!AppModule.castManager.isConnected) {
                    AppModule.eventTracker.trackActionAudioPlay()
                    audioPlayer.play()
                }

                if (getAudioData().podcastAudio == true) {
                    startPlayheadUpdates()
                }

                // Restores the saved position only once per item, until isRestored is cleared.
                if (!isRestored)
                    getCurrentPosition(PlaybackMarkerManager.scope, getAudioData().audioInfo.guideId ?: "")

                startTracking(PlaybackMarkerManager.scope)
            }

            override fun onPause() {
                pausedByUser = true
                pauseAudioPlayback()
            }

            // The podcast position is saved before the cast check, so it is stored even while
            // casting; the local state below is reset only when not casting.
            override fun onStop() {
                if (audioPlayer.currentPosition > 0 && getAudioData().podcastAudio == true) {
                    saveCurrentPosition(PlaybackMarkerManager.scope, getAudioData().audioInfo.guideId ?: "")
                }

                if (AppModule.castManager.isConnected) {
                    return
                }
                transientLossHandler.removeCallbacksAndMessages(null)
                handleFocusGain = false
                uriLoaded = false
                isRestored = false

                // A player that is playing or still holds an active session goes through teardown,
                // which abandons focus and leaves foreground.
                if (audioPlayer.isPlaying || mediaSession.isActive) {
                    stopAudioPlayerPlayback()
                }

                audioPlayer.clearMediaItems()

                stopTracking()
            }

            // The marker is written right after the seek, from the player's position at that
            // moment.
            override fun onSeekTo(pos: Long) {
                audioPlayer.seekTo(pos)
                saveCurrentPosition(PlaybackMarkerManager.scope, getAudioData().audioInfo.guideId ?: "")
            }

            // Every new load clears the dismissed flag, so a later teardown detaches the
            // notification instead of removing it.
            override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
                isNotificationDismissed = false
                pausedByUser = false

                // When casting, uriLoaded is set so onPlay skips the load step and only activates
                // the session; the local player is then stopped and the audio is launched on the
                // remote.
                if (AppModule.castManager.isConnected) {
                    uriLoaded = true
                    onPlay()

                    if (audioPlayer.isPlaying)
                        audioPlayer.stop()

                    AppModule.castManager.stopPlayback()
                    AppModule.castManager.launchAudioOnRemote(
                        getAudioData().audioInfo,
                        getAudioData().fullScreenImage
                    )

                    return
                }

                updateNotificationWithNewSession()

                // Resolves the redirect, then configures the player on the main thread; the
                // player's ready callback continues through readyListener to onPlay. An
                // IllegalStateException thrown while building or subscribing is logged, and
                // playback does not start.
                try {
                    cancelCall()
                    subscription = NetworkUtils.rxGetRedirectedUrl(uri.toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { url ->
                            audioPlayer.configureAudioItem(url ?: uri.toString())
                        }
                } catch (e: IllegalStateException) {
                    NBCLog.e(LOG_TAG, "IllegalStateException in onPlayFromUri")
                }
            }

            // A null URI only sets STATE_NONE; otherwise the item is loaded and prepared in the
            // buffering state, and the notification is refreshed only when not casting.
            override fun onPrepareFromUri(uri: Uri?, extras: Bundle?) {
                NBCLog.v(LOG_TAG, "onPrepareFromUri called with uri: $uri")

                uri?.let {
                    val mediaItem = MediaItem.fromUri(uri)
                    audioPlayer.setMediaItem(mediaItem)
                    audioPlayer.prepare()
                    updater.setState(STATE_BUFFERING)
                    if (!AppModule.castManager.isConnected) {
                        updateNotificationWithNewSession()
                    }
                } ?: run {
                    updater.setState(STATE_NONE)
                }
            }
        }

    /**
     * Keeps the session and service in step with the cast device.
     */
    private val castListener: CastManager.Listener = object : CastManager.Listener {
        override fun onConnected() {
            // If the UI is visible when a device connects, the stream goes through onPlayFromUri,
            // which hands it to the remote because the device is now connected.
            if (!getAudioData().audioInfo.streamUrl.isNullOrEmpty() && isUiVisible) {
                val streamUrl = getAudioData().audioInfo.streamUrl ?: ""
                mediaSessionCallback.onPlayFromUri(streamUrl.toUri(), null)
                AppModule.eventTracker.trackActionAudioUnload()
            }
        }

        override fun onDisconnected() {
            AppModule.castManager.stopPlayback()
        }

        override fun onMediaStatusChange(status: MediaStatus) {
            NBCLog.v(
                LOG_TAG,
                "Cast state: ${status.playerState}. " +
                    "Is playing audio stream: ${AppModule.castManager.isPlayingAudioStream}"
            )
            // Playing or buffering on the remote activates the session and notification; idle or
            // paused tears it down. Other player states are ignored.
            when (status.playerState) {
                MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.PLAYER_STATE_BUFFERING -> if (!mediaSession.isActive) {
                    updateNotificationWithNewSession()
                    setUpPlayback()
                }
                MediaStatus.PLAYER_STATE_IDLE, MediaStatus.PLAYER_STATE_PAUSED -> if (mediaSession.isActive) {
                    tearDownPlayback()
                }
            }
        }

        override fun onMetadataChange(videoId: String?, playlistId: String?, hostId: String?) {
            NBCLog.v(LOG_TAG, "Cast metadata change: $videoId, $playlistId, $hostId")
            // Once the remote reports a content id other than the current stream URL, the service
            // stops itself.
            if (videoId != getAudioData().audioInfo.streamUrl) {
                stopSelf()
            }
        }
    }

    /**
     * Ignored entirely while casting.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusState ->
        if (AppModule.castManager.isConnected) {
            return@OnAudioFocusChangeListener
        }

        when (focusState) {
            // A transient loss mutes instead of pausing and arms handleFocusGain. If focus does
            // not return within 60000 ms, onStop runs with skipAbandonFocusOnTransientLoss set, so
            // the teardown keeps the focus request registered.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                NBCLog.v(LOG_TAG, "Audio focus loss transient")
                transientLossHandler.removeCallbacksAndMessages(null)
                handleFocusGain = true
                audioPlayer.setVolume(0f)
                val delay = TimeUnit.MINUTES.toMillis(1)
                // Stop playback if the focus is not regained within a minute
                transientLossHandler.postDelayed(delay) {
                    skipAbandonFocusOnTransientLoss = true
                    mediaSessionCallback.onStop()
                }
            }
            // A permanent loss stops playback at once, and the teardown abandons focus.
            AudioManager.AUDIOFOCUS_LOSS -> {
                NBCLog.v(LOG_TAG, "Audio focus loss")
                transientLossHandler.removeCallbacksAndMessages(null)
                mediaSessionCallback.onStop()
            }
            // Acts only if a loss or delayed grant armed it. Below Android 12 a player that is not
            // playing restarts the stream through onPlayFromUri, and the volume always returns to
            // full.
            AudioManager.AUDIOFOCUS_GAIN -> {
                NBCLog.v(LOG_TAG, "Audio focus gain")
                transientLossHandler.removeCallbacksAndMessages(null)
                if (handleFocusGain) {
                    handleFocusGain = false
                    if (!audioPlayer.isPlaying && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        val streamUrl = getAudioData().audioInfo.streamUrl ?: ""
                        mediaSessionCallback.onPlayFromUri(streamUrl.toUri(), null)
                    }
                    audioPlayer.setVolume(1.0F)
                }
            }
        }
    }

    /**
     * Rebuilds the data from the model store on every call, falling back to AudioData.empty. The
     * first call after the guide id changes resets the restore flag and, if the session is active
     * and not casting, cancels the pending stop and stops the old item.
     */
    internal fun getAudioData(): AudioData {
        val audioData =
            AppModule.modelStore.audioStream?.toAudioData() ?: AudioData.empty

        if (audioData.audioInfo.guideId != previousGuideId) {
            previousGuideId = audioData.audioInfo.guideId
            isRestored = false

            if (mediaSession.isActive && !AppModule.castManager.isConnected) {
                transientLossHandler.removeCallbacksAndMessages(null)
                handleFocusGain = false

                if (audioPlayer.isPlaying) {
                    stopAudioPlayerPlayback()
                }
            }
        }
        return audioData
    }

    /**
     * Called from onPlay for podcasts; tearDownPlayback removes the runnable again.
     */
    internal fun startPlayheadUpdates() {
        playheadUpdateHandler.post(playheadUpdateRunnable)
    }

    private fun stopPlayheadUpdates() {
        playheadUpdateHandler.removeCallbacks(playheadUpdateRunnable)
    }

    /**
     * The position is read before switching to IO, so the player is only touched on the calling
     * thread.
     */
    internal fun saveCurrentPosition(scope: CoroutineScope, mediaID: String) {
        val position = audioPlayer.currentPosition.toDouble()

        scope.launch(Dispatchers.IO) {
            PlaybackMarkerManager.setMarker(applicationContext, mediaID, position)
        }
    }

    /**
     * Reads the marker on IO; a missing marker is logged and leaves 0. A positive marker, for
     * example 120000.0, switches to main, sets isRestored and asks resetPersistedMarkers with the
     * duration; if that returns true the marker is set to 0, otherwise playback seeks to 120000
     * ms.
     */
    internal fun getCurrentPosition(scope: CoroutineScope, mediaID: String) {
        scope.launch(Dispatchers.IO) {
            var markerTime = 0.0

            try {
                markerTime = PlaybackMarkerManager.getMarker(applicationContext, mediaID).time
            } catch (ex: NoSuchElementException) {
                NBCLog.d(LOG_TAG, ex.message.toString())
            }

            if (markerTime > 0.0) {
                withContext(Dispatchers.Main) {
                    isRestored = true
                    val duration =
                        if (getAudioData().podcastAudio == true) {
                            getAudioData().audioInfo.duration ?: audioPlayer.contentDuration
                        } else audioPlayer.contentDuration

                    if (PlaybackMarkerManager.resetPersistedMarkers(duration, markerTime.toLong())) {
                        PlaybackMarkerManager.setMarker(applicationContext, mediaID, 0.0)
                    } else {
                        audioPlayer.seekTo(max(markerTime.toLong(), 0L))
                    }
                }
            }
        }
    }

    /**
     * Starts a new updater session with the title, program title, controller image (falling back
     * to the full-screen image) and duration; each built notification is posted under
     * NOTIFICATION_ID, the id the foreground service also uses, so it replaces that notification.
     */
    internal fun updateNotificationWithNewSession() {
        updater.newSession(
            getAudioData().audioInfo.title,
            getAudioData().programTitle,
            getAudioData().controllerImage
                ?: getAudioData().fullScreenImage,
            getAudioData().audioInfo.duration
        ) { notification ->

            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
                .notify(NOTIFICATION_ID, notification)
        }
    }

    /**
     * Cancels a pending redirect lookup so its result never configures the player.
     */
    private fun cancelCall() {
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
    }

    /**
     * Only this app's own package gets a browse root; other callers receive null and are refused.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        return if (clientPackageName == packageName) {
            BrowserRoot(getString(R.string.app_name), null)
        } else null
    }

    /**
     * Nothing is browsable, so every child request gets a null result.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(null)
    }

    /**
     * Registration comes first; then the player, the session and the updater are created in that
     * order, filling the lateinit fields.
     */
    override fun onCreate() {
        super.onCreate()
        NBCLog.v(LOG_TAG, "Audio service create")
        AppModule.eventBus.register(this)
        AppModule.castManager.addListener(castListener)
        initAudioPlayer()
        initMediaSession()
        initUpdater()
    }

    /**
     * Dispatches notification and service intents to the session callback; ACTION_CLOSE goes
     * through onTaskRemoved, which tears down and stops the service. START_NOT_STICKY keeps the
     * system from recreating the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NBCLog.v(LOG_TAG, "Service onStartCommand " + intent?.action)

        when (intent?.action) {
            ACTION_PLAY -> mediaSessionCallback.onPlay()
            ACTION_STOP -> mediaSessionCallback.onStop()
            ACTION_CLOSE -> onTaskRemoved(null)
            ACTION_PAUSE -> mediaSessionCallback.onPause()
        }

        super.onStartCommand(intent, flags, startId)

        return START_NOT_STICKY
    }

    /**
     * Also reached from ACTION_CLOSE with a null intent; the flag tells onDestroy to cancel the
     * notification.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        NBCLog.v(LOG_TAG, "Audio service onTaskRemoved")
        tearDownPlayback()
        wasTaskRemoved = true
        stopSelf()
    }

    /**
     * Releases focus, the player and the session, unhooks the cast listener and drops pending
     * dismiss work, playhead updates and any pending redirect lookup.
     */
    override fun onDestroy() {
        super.onDestroy()
        NBCLog.v(LOG_TAG, "Audio service onDestroy")
        AppModule.eventBus.unregister(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasUserStartedAudio) {
            updater.setState(-1)
        }
        hasUserStartedAudio = false

        if (wasTaskRemoved) {
            wasTaskRemoved = false
            updater.cancel()
        }
        abandonAudioFocus()
        stopPlayheadUpdates()
        cancelCall()
        audioPlayer.release()
        mediaSession.release()
        AppModule.castManager.removeListener(castListener)
        dismissNotificationHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Publishes play, pause and seek as the allowed actions with speed 1.0, so clients extrapolate
     * the position from the given one.
     */
    private fun updatePlaybackState(state: Int, position: Long) {
        val playbackState = PlaybackStateCompat.Builder()
            .setActions(
                PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_SEEK_TO
            )
            .setState(state, position, 1.0f)
            .build()

        mediaSession.setPlaybackState(playbackState)
    }

    /**
     * Passing false to setAudioAttributes means the player does not manage focus itself; the
     * service requests and abandons focus on its own.
     */
    private fun initAudioPlayer() {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
            .build()

        val player: ExoPlayer = ExoPlayer.Builder(this)
            .setAudioAttributes(audioAttributes, false)
            .build()

        audioPlayer = NBCExoPlayer(player)
        audioPlayer.playerListener.apply {
            setErrorListener(this@AudioService::handleError)
            setIdleListener { updater.clearStatus() }
            setBufferingListener { updater.setState(STATE_CONNECTING, audioPlayer.currentPosition) }
            // readyListener runs first and may start playback; the PLAYING state is pushed only
            // when the player will play once ready.
            setReadyListener {
                mediaSessionCallback.readyListener()
                updater.clearStatus()
                if (audioPlayer.playWhenReady) {
                    updater.setState(STATE_PLAYING, audioPlayer.currentPosition)
                }
            }
            // The ended event is posted to the event bus, and a finished podcast's marker is
            // reset.
            setEndedListener {
                updater.clearStatus()
                AppModule.eventTracker.trackActionAudioComplete()
                AppModule.eventBus.post(AudioPlaybackEnded)
                resetPodcastMarker()
            }
        }
    }

    /**
     * Only applies to podcasts; it clears the restore flag and resets the marker stored under the
     * program title.
     */
    internal fun resetPodcastMarker() {
        if (getAudioData().podcastAudio == true) {
            isRestored = false
            PlaybackMarkerManager.resetMarker(applicationContext, getAudioData().programTitle ?: "")
        }
    }

    /**
     * Publishing sessionToken is what lets browser clients connect to this session.
     */
    private fun initMediaSession() {
        mediaSession = MediaSessionCompat(this, LOG_TAG)
        mediaSession.setCallback(mediaSessionCallback)
        sessionToken = mediaSession.sessionToken
        NBCLog.v(LOG_TAG, "Audio sessiontoken $sessionToken")
    }

    /**
     * The close intent, with request code 1, comes back through onStartCommand as ACTION_CLOSE.
     * The home intent carries the launch extras, and FLAG_UPDATE_CURRENT refreshes them on an
     * existing pending intent.
     */
    private fun initUpdater() {
        val intent = Intent(applicationContext, AudioService::class.java)
            .setAction(ACTION_CLOSE)

        val intentFlags = ActivityStarter.getCompatPendingIntentFlags(0)

        val pendingIntent = PendingIntent.getService(
            applicationContext,
            1,
            intent,
            intentFlags
        )

        val homeScreenIntent = ActivityStarter.getMainActivityIntent(applicationContext, null)
        homeScreenIntent.putExtra("internal_intent", true)
        homeScreenIntent.putExtra("launch_audio", true)
        val pendingHomeScreenIntent = PendingIntent.getActivity(
            this,
            0,
            homeScreenIntent,
            ActivityStarter.getCompatPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        )

        updater = MediaMetadataStateUpdater(mediaSession, pendingIntent, pendingHomeScreenIntent)
    }

    class MediaPlayerException : Exception() {
        private var messageText: String? = null

        override val message: String?
            get() = messageText

    }

    /**
     * Logs and reports every error. When not casting, a stream that had played past 10000 ms is
     * reloaded, for example one that fails at 15000 ms, while one that fails at 4000 ms is
     * stopped. A toast is shown only when there is no active network, and the error state is
     * always set.
     */
    internal fun handleError(e: PlaybackException) {
        NBCLog.e(
            LOG_TAG,
            "ExoPlayerListener::onError(error = "
                + e.javaClass.simpleName
                + "["
                + e.message
                + "])",
            e
        )
        AppModule.crashManager.reportNonfatal(e, "exoplayerListener:onError")

        if (!AppModule.castManager.isConnected) {
            // Retry the stream if it had played for more than ten seconds, otherwise stop it.
            if (audioPlayer.currentPosition > 10000) {
                mediaSessionCallback.onPlayFromUri((getAudioData().audioInfo.streamUrl ?: "").toUri(), null)
            } else {
                stopAudioPlayerPlayback()
            }
        }

        val primaryMessage = R.string.network_failure_audio
        if (connectivityHelper.getActiveNetworkInfo(this) == null) {
            Toast.makeText(this, primaryMessage, Toast.LENGTH_LONG).show()
        }
        updater.setState(STATE_ERROR, null, getString(primaryMessage))
    }

    /**
     * On Android 10 and later the service declares the media playback foreground type.
     */
    private fun startForeground(notification: Notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIFICATION_ID, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    /**
     * A delayed focus grant arms handleFocusGain, so that the later AUDIOFOCUS_GAIN restores
     * playback. Without casting, startForeground follows startForegroundService at once with a
     * simple notification, which a service started that way must do promptly.
     */
    internal fun setUpPlayback() {
        if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
            handleFocusGain = true
        }
        val serviceIntent = Intent(applicationContext, AudioService::class.java)
        if (AppModule.castManager.isConnected) {
            startService(serviceIntent)
        } else {
            ContextCompat.startForegroundService(this, serviceIntent)
            startForeground(updater.buildSimpleNotification())
        }
        mediaSession.isActive = true
        if (!AppModule.castManager.isConnected) {
            AppModule.eventTracker.updateAdobePlayerName(
                AdobeAnalyticsComponent.PlayerName.EXOPLAYER
            )

            AppModule.eventTracker.trackActionAudioSessionStart(audioAnalytics)
        }
        hasUserStartedAudio = true
    }

    /**
     * Builds a new request on every call and replaces the stored one; delayed gain is accepted,
     * and because it does not pause when ducked, the system lowers the volume instead.
     */
    @Synchronized
    private fun requestAudioFocus(): Int {
        val manager = getSystemService(AUDIO_SERVICE) as AudioManager
        val audioAttributes = android.media.AudioAttributes.Builder()
            .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
            .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()
        audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).apply {
            setAudioAttributes(audioAttributes)
            setOnAudioFocusChangeListener(audioFocusListener)
            setAcceptsDelayedFocusGain(true)
            setWillPauseWhenDucked(false)
        }.build()
        return manager.requestAudioFocus(audioFocusRequest!!)
    }

    /**
     * The delayed transient-loss stop is cancelled here too, so a stop never runs once focus is
     * given up.
     */
    private fun abandonAudioFocus() {
        transientLossHandler.removeCallbacksAndMessages(null)
        val am = getSystemService(AUDIO_SERVICE) as AudioManager
        audioFocusRequest?.let {
            am.abandonAudioFocusRequest(it)
            audioFocusRequest = null
        }
        if (audioFocusRequestCompat != null) {
            AudioManagerCompat.abandonAudioFocusRequest(am, audioFocusRequestCompat!!)
            audioFocusRequestCompat = null
        }
    }

    /**
     * Teardown runs before the player is stopped and cleared, so the stopped state and the
     * foreground change come first.
     */
    internal fun stopAudioPlayerPlayback() {
        tearDownPlayback()
        audioPlayer.stop()
        audioPlayer.clearMediaItems()
    }

    /**
     * The paused state is pushed before pausing; the session stays active and focus is kept.
     */
    internal fun pauseAudioPlayback() {
        updater.setState(STATE_PAUSED, audioPlayer.currentPosition)
        AppModule.eventTracker.trackActionAudioPause()
        audioPlayer.pause()
    }

    /**
     * Undoes setUpPlayback. Focus is kept only once after a timed-out transient loss, because the
     * skip flag is cleared right after.
     */
    private fun tearDownPlayback() {

        if (!skipAbandonFocusOnTransientLoss) {
            abandonAudioFocus()
        }
        skipAbandonFocusOnTransientLoss = false
        mediaSession.isActive = false
        stopPlayheadUpdates()
        updater.setState(STATE_STOPPED)
        // Detaching leaves the notification visible after leaving foreground; after a dismissal it
        // is removed.
        stopForeground(if (isNotificationDismissed) STOP_FOREGROUND_REMOVE else STOP_FOREGROUND_DETACH)
        if (!AppModule.castManager.isConnected) {
            AppModule.eventTracker.trackActionAudioUnload()
        }
    }

    /**
     * Marker types exchanged over the event bus.
     */
    @StabilityInferred(parameters = 0)
    class StateChangedEvent

    @StabilityInferred(parameters = 0)
    object AudioPlaybackEnded

    @StabilityInferred(parameters = 0)
    class DismissNotificationEvent

    /**
     * Posted with the visibility of the audio UI; only its isVisible value is read here.
     */
    @StabilityInferred(parameters = 0)
    class AudioUiVisibilityChangedEvent(val isVisible: Boolean)

    /**
     * podcastAudio is nullable and is always compared with true or false, so null follows neither
     * the live path nor the podcast path.
     */
    @StabilityInferred(parameters = 0)
    data class AudioData(
        val audioInfo: NBCAudioInfo,
        val fullScreenImage: String?,
        val controllerImage: String?,
        val programTitle: String?,
        private val isTuneIn: Boolean = false,
        val podcastAudio: Boolean? = false,
    ) {
        companion object {
            /**
             * Used whenever the model store holds no stream.
             */
            val empty = AudioData(
                NBCAudioInfo(null, null, null, emptyMap()),
                null,
                null,
                null
            )
        }
    }

    companion object {

        const val LOG_TAG = "AUDIO_SERVICE"
        /**
         * Shared by startForeground and the notifications the updater posts, so each one replaces
         * the last.
         */
        const val NOTIFICATION_ID = 723872
        /**
         * These actions are dispatched in onStartCommand; ACTION_CLOSE is also the close intent
         * built in initUpdater.
         */
        const val ACTION_PLAY = "action_play"
        const val ACTION_STOP = "action_stop"
        const val ACTION_PAUSE = "action_pause"
        const val ACTION_CLOSE = "action_close"
    }

}
