/*
 * Plays a live audio stream as a media browser service, either locally through an EMAudioPlayer or
 * on a cast device through castManager. Requests come from the media session callback, from
 * notification action intents handled in onStartCommand, from audio focus changes, from the
 * becoming-noisy broadcast and from cast listener events, and all of them end in onPlayFromUri,
 * onPlay or stopPlayback. notifyPlaybackStarted and notifyPlaybackStarted's counterpart
 * notifyPlaybackStopped keep audio focus, the session's active flag, the playback state and the
 * notification in step. Every notification is posted under one fixed id, so each update replaces
 * the previous one. Stream URL, title and images are read again from the model store on every
 * audioData access.
 */
package com.cylara.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.devbrackets.android.exomedia.EMAudioPlayer
import com.devbrackets.android.exomedia.listener.ExoPlayerListener
import com.google.android.gms.cast.MediaStatus
import com.cylara.R
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.AudioPlayerAnalytics
import com.cylara.analytics.VideoScreen
import com.cylara.application.NBCApplication
import com.cylara.chromecast.CastManager
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.NBCLog
import com.cylara.media.NBCAudioPlayer
import com.cylara.model.structures.NBCAudioInfo
import com.cylara.network.ConnectivityHelper
import com.cylara.push.createNotificationChannel

import de.greenrobot.event.EventBus

import rx.android.schedulers.AndroidSchedulers

/**
 * LiveAudioService handle the background audio playing.
 * For AudioPlayer, we use EMAudioPlayer (ExoMedia)
 * For Google cast, forwards relevant actions to [CastManager] via the media session callback
 * For Google cast, Audio playing went cast device
 *
 */
class LiveAudioService : MediaBrowserServiceCompat(), AudioManager.OnAudioFocusChangeListener, CastManager.Listener, NBCAudioPlayer {
    /**
     * Assigned in onCreate through initMediaPlayer, so any use before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var audioPlayer: EMAudioPlayer
    private lateinit var mediaSession: MediaSessionCompat
    /**
     * Holds the last builder made by buildNotification; the player state listener reuses it to
     * change only the content text, and skips the update while it is still null.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null
    /**
     * Created at most once per service instance, on Android O and later, guarded by the null check
     * in buildNotification.
     */
    private var notificationChannel: NotificationChannel? = null
    /**
     * Set on a transient focus loss so the next AUDIOFOCUS_GAIN restarts the stream; while it is
     * true, notifyPlaybackStopped keeps the focus request instead of abandoning it.
     */
    private var resumeOnFocusGain = false

    private val application: NBCApplication = AppModule.application
    private val eventTracker: AnalyticsEventTracker = AppModule.eventTracker
    private val connectivityHelper: ConnectivityHelper = AppModule.connectivityHelper
    private val crashManager: CrashManager = AppModule.crashManager
    internal val castManager: CastManager = AppModule.castManager
    private val eventBus: EventBus = AppModule.eventBus

    internal val TAG = "LiveAudio"
    private val MINIMUM_ERROR_PLAYBACK_DURATION_MS = 10000

    /**
     * Only this app's own package gets a root; any other client gets null, which refuses its
     * connection.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): MediaBrowserServiceCompat.BrowserRoot? {
        return if (clientPackageName == packageName) {
            MediaBrowserServiceCompat.BrowserRoot(getString(R.string.app_name), null)
        } else {
            null
        }
    }

    override fun onLoadChildren(parentId: String, result: MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>) {
        // There is nothing to browse, so the result is always sent as null.
        result.sendResult(null)
    }

    /**
     * Order matters: the player and session must exist before any callback can fire, and the cast
     * listener and noisy receiver registered here are undone in onDestroy.
     */
    override fun onCreate() {
        super.onCreate()
        NBCLog.v(TAG, "tunein service create")
        castManager.addListener(this)
        initMediaPlayer()
        initMediaSession()
        initNoisyReceiver()
    }

    private fun initMediaPlayer() {
        audioPlayer = EMAudioPlayer(AppModule.context)
        audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)

        // Returning true marks the error as handled. The toast appears only when there is no
        // active network. When not casting, a stream that had already played past
        // MINIMUM_ERROR_PLAYBACK_DURATION_MS is restarted from the current stream URL, while an
        // earlier failure stops playback: failing at 12000 ms replays through onPlayFromUri,
        // failing at 4000 ms calls stopPlayback. When casting, nothing more is done.
        audioPlayer.setOnErrorListener { mp, what, extra ->
            NBCLog.e(TAG, "Audio player onError $what $extra")

            if (connectivityHelper.getActiveNetworkInfo(this) == null) {
                Toast.makeText(this, R.string.network_failure_live_audio, Toast.LENGTH_LONG).show()
            }

            if (!castManager.isConnected) {
                if (audioPlayer.currentPosition > MINIMUM_ERROR_PLAYBACK_DURATION_MS) {
                    mediaSessionCallback.onPlayFromUri(Uri.parse(audioData.audioInfo.streamUrl), null)
                } else {
                    stopPlayback()
                }
            }

            return@setOnErrorListener true
        }

        audioPlayer.addExoPlayerListener(object : ExoPlayerListener {
            override fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Rewrites only the content text of the posted notification: states 2 and 3 show
                // "Buffering ...", every other state clears it. The state is posted as
                // StateChangedEvent whether or not a notification exists.
                notificationBuilder?.let {
                    when (playbackState) {
                        2, 3 -> {
                            with(NotificationManagerCompat.from(this@LiveAudioService.applicationContext)) {
                                notify(AudioService.NOTIFICATION_ID, it.setContentText("Buffering ...").build())
                            }
                        }
                        else -> {
                            with(NotificationManagerCompat.from(this@LiveAudioService.applicationContext)) {
                                notify(AudioService.NOTIFICATION_ID, it.setContentText("").build())
                            }
                        }
                    }
                }
                eventBus.post(StateChangedEvent(playbackState))
            }

            override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            }

            override fun onError(e: Exception?) {
                // A null exception is ignored; any other is reported as non-fatal.
                e?.let { crashManager.reportNonfatal(e, "exoplayerListener:onError") }
            }
        })
    }

    private fun initMediaSession() {
        val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        mediaButtonIntent.setClass(this, MediaButtonReceiver::class.java)
        // Media button broadcasts are routed to MediaButtonReceiver, which delivers them to this
        // session's callback.
        val mbrIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, ActivityStarter.getCompatPendingIntentFlags(0))
        val receiverName = ComponentName(this, MediaButtonReceiver::class.java)
        mediaSession = MediaSessionCompat(this, "Tag", receiverName, mbrIntent)
        mediaSession.setCallback(mediaSessionCallback)
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        // Publishing the token lets connected MediaBrowser clients find and control this session.
        sessionToken = mediaSession.getSessionToken()
        NBCLog.v(TAG, "tunein sessiontoken $sessionToken")
    }

    /**
     * Stops local playback when audio output becomes noisy, such as headphones being unplugged; it
     * acts only while the local player is playing, so cast playback is not stopped here.
     */
    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (audioPlayer.isPlaying()) {
                mediaSessionCallback.onStop()
            }
        }
    }

    private fun initNoisyReceiver() {
        val filter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        registerReceiver(noisyReceiver, filter)
    }

    /**
     * Try to get the system audio focus.
     *
     * @return True if the we gained focus, otherwise false
     */
    private fun successfullyRetrievedAudioFocus(): Boolean {
        // Requests permanent gain on the music stream with this service as the listener; later
        // changes arrive in onAudioFocusChange.
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN)

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    private val mediaSessionCallback: MediaSessionCompat.Callback = object : MediaSessionCompat.Callback() {
        // notifyPlaybackStarted runs even when casting; the local player is started only when no
        // cast device is connected.
        override fun onPlay() {
            super.onPlay()

            notifyPlaybackStarted()

            if (!castManager.isConnected) {
                audioPlayer.start()
            }
        }

        override fun onStop() {
            super.onStop()

            // && binds tighter than ||, so this stops when the cast device is connected and
            // playing, or when the local player is playing, whatever the cast state.
            if (castManager.isConnected && castManager.isPlaying || audioPlayer.isPlaying) {
                stopPlayback()
            }
        }

        override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
            super.onPlayFromUri(uri, extras)

            // When casting, onPlay marks the session as playing, the local player is stopped, and
            // the stream is handed to the cast device with the full-screen image; the uri argument
            // is not used in this branch.
            val isCasting = castManager.isConnected

            if (isCasting) {
                onPlay()
                if (audioPlayer.isPlaying) {
                    audioPlayer.stopPlayback()
                }

                val audioInfo = audioData.audioInfo
                castManager.launchAudioOnRemote(audioInfo, audioData.fullScreenImage)
            } else {
                // A missing "startForegound" key or null extras default to true;
                // onAudioFocusChange passes false so that resuming after regaining focus does not
                // call startForeground.
                val shouldStartForeground = extras?.getBoolean("startForegound", true)
                        ?: true

                // The notification with the Stop action is posted before the stream URL is
                // resolved.
                launchNotificationPlayer(generateAction(R.drawable.icon_livestream_notif_stop, "Stop", "action_stop"), true, shouldStartForeground)

                try {
                    // STATE_CONNECTING lasts until the prepared listener calls onPlay, which sets
                    // STATE_PLAYING.
                    setMediaPlaybackState(PlaybackStateCompat.STATE_CONNECTING)

                    // The redirect is resolved through rxGetRedirectedUrl and delivered on the
                    // main thread, where the player gets the final URL and prepares
                    // asynchronously; onPlay runs once preparation completes.
                    NetworkUtils.rxGetRedirectedUrl(uri.toString())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ redirectedUrl ->
                                audioPlayer.setDataSource(this@LiveAudioService, Uri.parse(redirectedUrl))
                                audioPlayer.prepareAsync()
                                audioPlayer.setOnPreparedListener {
                                    NBCLog.v(TAG, "tunein asset onPrepared")
                                    onPlay()
                                }
                            }, { error ->
                                NBCLog.e(TAG, "Redirect request failed in onPlayFromUri $error")
                                stopPlayback()
                            })
                } catch (e: IllegalStateException) {
                    // The exception is only logged, and the playback state stays at
                    // STATE_CONNECTING.
                    NBCLog.e(TAG, "IllegalStateException in onPlayFromUri")
                }
            }
        }
    }

    /**
     * Position is reported as unknown with speed 0, as suits a live stream. A playing state offers
     * PLAY_PAUSE and PAUSE, any other state offers PLAY_PAUSE and PLAY, so controllers always show
     * the opposite action.
     */
    internal fun setMediaPlaybackState(state: Int) {
        val playbackstateBuilder = PlaybackStateCompat.Builder()
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            playbackstateBuilder.setActions(
                    PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PAUSE)
        } else {
            playbackstateBuilder.setActions(
                    PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PLAY)
        }
        playbackstateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
                0f)
        mediaSession.setPlaybackState(playbackstateBuilder.build())
    }

    internal fun generateAction(icon: Int, title: String, intentAction: String): NotificationCompat.Action {
        val intent = Intent(applicationContext, LiveAudioService::class.java)
        intent.setAction(intentAction)
        // The PendingIntent restarts this service with intentAction, which onStartCommand passes
        // to handleIntent. Request code 1 is shared with the close intent in buildNotification,
        // but the actions differ, so the PendingIntents stay distinct.
        val pendingIntent = PendingIntent.getService(applicationContext, 1, intent, ActivityStarter.getCompatPendingIntentFlags(0))
        return NotificationCompat.Action.Builder(icon, title, pendingIntent).build()
    }

    /**
     * Loads the controller image and posts the player notification with the given action,
     * optionally moving the service to the foreground.
     */
    internal fun launchNotificationPlayer(nextCommand: NotificationCompat.Action, isOngoing: Boolean, shouldStartForeground: Boolean) {
        val width = applicationContext.resources.getDimensionPixelSize(R.dimen.notif_pic_width)
        val height = applicationContext.resources.getDimensionPixelSize(R.dimen.notif_pic_height)
        // The controller image is requested at the notification picture size, center-cropped to a
        // 1:1 shape.
        val imageUrl = ImageDataModel(audioData.controllerImage).buildUrl(width, height, AIMSDataModel.AIMSMode.CENTER_CROP, CloudinaryDataModel.CloudinaryCrop.APPS_1X1)
        Glide.with(application)
                .asBitmap()
                .load(imageUrl)
                .into(object : SimpleTarget<Bitmap>() {
                    // Load failure still posts the notification, just without a large icon.
                    // Because the load is asynchronous, the notification and any startForeground
                    // call happen after launchNotificationPlayer has returned.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        val notification = buildNotification(nextCommand, isOngoing)
                        with(NotificationManagerCompat.from(this@LiveAudioService.applicationContext)) {
                            notify(AudioService.NOTIFICATION_ID, notification)
                        }

                        if (shouldStartForeground) {
                            startForeground(AudioService.NOTIFICATION_ID, notification)
                        }
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val notification = buildNotification(nextCommand, isOngoing, resource)
                        with(NotificationManagerCompat.from(this@LiveAudioService.applicationContext)) {
                            notify(AudioService.NOTIFICATION_ID, notification)
                        }

                        // startForeground is called only when the caller asked for it; stop and
                        // cast-idle paths pass false.
                        if (shouldStartForeground) {
                            startForeground(AudioService.NOTIFICATION_ID, notification)
                        }
                    }
                })
    }

    private fun buildNotification(nextCommand: NotificationCompat.Action, isOngoing: Boolean, resource: Bitmap? = null): Notification {
        // Close Action
        val closeIntent = Intent(applicationContext, LiveAudioService::class.java)
        // One close intent serves as both the delete intent and the media style cancel button, so
        // dismissing the notification sends "action_close" and stops the service.
        closeIntent.action = "action_close"
        val closeIntentPendingIntent = PendingIntent.getService(applicationContext, 1, closeIntent, ActivityStarter.getCompatPendingIntentFlags(0))

        val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()

        // Launch main activity
        val contentIntent = ActivityStarter.getMainActivityIntent(applicationContext, null)
        // The extra marks the main activity launch as coming from the live audio notification.
        contentIntent.putExtra("launch_live_audio", true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannel == null) {
            notificationChannel = createNotificationChannel(
                    NotificationManagerCompat.IMPORTANCE_LOW,
                    "live_audio_channel",
                    "Live Audio Player")
        }

        // The builder always uses the "live_audio_channel" id and is kept in notificationBuilder
        // for the state listener to reuse.
        notificationBuilder = NotificationCompat.Builder(this, "live_audio_channel")
                .setSmallIcon(R.drawable.icon_livestream_small)
                .setLargeIcon(resource)
                .setOngoing(isOngoing)
                .setContentTitle(audioData.audioInfo.title)
                .setContentIntent(PendingIntent.getActivity(this, 0, contentIntent, ActivityStarter.getCompatPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)))
                .setStyle(mediaStyle)
                .setDeleteIntent(closeIntentPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .addAction(nextCommand)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setGroup("live_audio_notifications")
                .setShowWhen(false)

        // Index 0 is the single nextCommand action, so the compact view shows Play or Stop.
        mediaStyle.setShowActionsInCompactView(0)
        mediaStyle.setMediaSession(mediaSession.sessionToken).setShowCancelButton(true).setCancelButtonIntent(closeIntentPendingIntent)

        return notificationBuilder!!.build()
    }

    /**
     * Focus changes are ignored completely while casting. A gain after a transient loss restarts
     * the stream if it is not playing, passing "startForegound" false, and restores full volume;
     * ducking drops the volume to 0.3; a transient loss stops playback but keeps
     * resumeOnFocusGain; a full loss clears it, so the stop also abandons focus.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        if (!castManager.isConnected) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    if (resumeOnFocusGain) {
                        resumeOnFocusGain = false
                        if (!audioPlayer.isPlaying) {
                            // Restart the playback using media session logic
                            val extras = Bundle()
                            extras.putBoolean("startForegound", false)
                            mediaSessionCallback.onPlayFromUri(Uri.parse(audioData.audioInfo.streamUrl
                                    ?: ""), extras)
                        }

                        // Return the player to its normal volume
                        audioPlayer.setVolume(1.0f, 1.0f)
                    }
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    // Lower the volume when we lose focus
                    audioPlayer.setVolume(0.3f, 0.3f)
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    // Stop the playback, but know that we want to continue playback
                    // as soon as we receive audio focus back
                    resumeOnFocusGain = true
                    mediaSessionCallback.onStop()
                }

                AudioManager.AUDIOFOCUS_LOSS -> {
                    // Use the same media session logic to stop playback as the lockscreen
                    resumeOnFocusGain = false
                    mediaSessionCallback.onStop()
                }
            }
        }
    }

    /**
     * START_NOT_STICKY tells the system not to recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NBCLog.v(TAG, "Live audio service onStartCommand $intent")
        handleIntent(intent)
        super.onStartCommand(intent, flags, startId)
        return Service.START_NOT_STICKY
    }

    /**
     * Cancels the notification, abandons focus, unregisters the noisy receiver, releases the
     * player and session, and detaches from castManager.
     */
    override fun onDestroy() {
        NBCLog.v(TAG, "Live audio service onDestroy")
        isRunning = false

        with(NotificationManagerCompat.from(applicationContext)) {
            cancel(AudioService.NOTIFICATION_ID)
        }

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.abandonAudioFocus(this)
        unregisterReceiver(noisyReceiver)
        audioPlayer.release()
        mediaSession.release()
        castManager.removeListener(this)
    }

    /**
     * Removing the app's task stops the service through stopService, so event bus subscribers are
     * told too.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        stopService()
    }

    private fun handleIntent(intent: Intent?) {
        // A null intent or an unknown action does nothing; "action_play" restarts from the current
        // stream URL, using an empty string when it is null.
        when (intent?.action) {
            "action_play" -> {
                mediaSessionCallback.onPlayFromUri(Uri.parse(audioData.audioInfo.streamUrl
                        ?: ""), null)
            }
            "action_stop" -> mediaSessionCallback.onStop()
            "action_close" -> stopService()
        }
    }

    /**
     * Notification and state are switched to stopped first, then whichever output is active is
     * stopped, chosen by castManager.isConnected at the moment of the call.
     */
    internal fun stopPlayback() {
        notifyPlaybackStopped()
        if (castManager.isConnected) {
            castManager.stopPlayback()
        } else {
            audioPlayer.stopPlayback()
        }
    }

    private fun notifyPlaybackStopped() {
        // Focus is kept after a transient loss so the gain callback can still arrive and resume
        // playback.
        if (!resumeOnFocusGain) {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.abandonAudioFocus(this)
        }

        mediaSession.isActive = false
        setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED)

        // The Play notification is neither ongoing nor foreground; stopForeground(false) leaves it
        // posted so the user can restart from it.
        launchNotificationPlayer(generateAction(R.drawable.icon_livestream_notif_play, "Play", "action_play"), false, false)

        stopForeground(false)
        if (!castManager.isConnected) {
            eventTracker.trackActionAudioUnload()
        }
    }

    /**
     * startService keeps the service alive after clients unbind. If focus is denied it returns
     * early, leaving the session inactive and isRunning unchanged, though callers such as onPlay
     * carry on regardless.
     */
    internal fun notifyPlaybackStarted() {
        startService(Intent(applicationContext, LiveAudioService::class.java))

        // continue only if the system audio focus was granted
        if (!successfullyRetrievedAudioFocus()) {
            return
        }

        mediaSession.isActive = true
        setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING)

        if (!castManager.isConnected) {
            eventTracker.trackActionAudioSessionStart(audioAnalytics)
            eventTracker.trackActionAudioPlay()
        }
        isRunning = true
    }

    // live audio data
    class LiveAudioData(val audioInfo: NBCAudioInfo, val fullScreenImage: String?, val controllerImage: String?) {
        /**
         * Two instances are equal only when the audio info and both image URLs match; hashCode
         * uses the same three fields.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LiveAudioData) return false
            if (audioInfo != other.audioInfo) return false
            if (fullScreenImage != other.fullScreenImage) return false
            if (controllerImage != other.controllerImage) return false
            return true
        }

        override fun hashCode(): Int {
            var result = audioInfo.hashCode()
            // Standard 31-multiplier hash, with a null image contributing 0.
            result = 31 * result + (fullScreenImage?.hashCode() ?: 0)
            result = 31 * result + (controllerImage?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "LiveAudioData(audioInfo=$audioInfo, fullScreenImage=$fullScreenImage, controllerImage=$controllerImage)"
        }
    }

    override val audioInfo: NBCAudioInfo
        // Builds audioData again, so it reflects the latest model store contents.
        get() = audioData.audioInfo

    override val currentVideoScreen: VideoScreen
        // Reports BACKGROUND when no activity is running, otherwise FOREGROUND.
        get() = if (application.runningActivities < 1) VideoScreen.BACKGROUND else VideoScreen.FOREGROUND

    override fun getProgress(): Long = audioPlayer.currentPosition

    /** What the audio session tracking reads from this player. */
    private val audioAnalytics = object : AudioPlayerAnalytics {
        override val audioInfo get() = this@LiveAudioService.audioInfo
        override val progress get() = getProgress()
        override val playerName get() = "ExoMedia"
        override val mediaScreen get() = currentVideoScreen
    }

    /**
     * Event indicate that audio livestream should stop
     */
    class OnStopServiceEvent

    /**
     * Event indicate that playing state has changed
     */
    class StateChangedEvent(val playbackState: Int)

    /**
     * Return latest live audio data
     */
    internal val audioData: LiveAudioData
        get() {
            // With no live audio in the store this still returns a LiveAudioData, holding null
            // URL, title and description and an empty tracking map.
            val liveAudio = AppModule.modelStore.liveData?.liveAudio

            // The URL object's url is preferred, falling back to the plain string field; the same
            // order applies to the controller image.
            val fullScreenImage = liveAudio?.fullScreenImageURL?.getUrl() ?: liveAudio?.fullScreenImage
            val controllerImage = liveAudio?.controllerImageURL?.getUrl() ?: liveAudio?.controllerImage

            val audioInfo = NBCAudioInfo(
                    liveAudio?.streamUrl,
                    liveAudio?.title,
                    liveAudio?.description,
                    liveAudio?.tracking?.adobe ?: emptyMap())

            return LiveAudioData(audioInfo, fullScreenImage, controllerImage)
        }

    // Cast manager handler
    override fun onConnected() {
        // On connect, onPlayFromUri takes the cast branch and hands the current stream to the cast
        // device, and the local audio session is tracked as unloaded.
        if (!audioData.audioInfo.streamUrl.isNullOrEmpty()) {
            mediaSessionCallback.onPlayFromUri(Uri.parse(audioData.audioInfo.streamUrl ?: ""), null)
            eventTracker.trackActionAudioUnload()
        }
    }

    override fun onDisconnected() {
        // stopPlayback chooses the cast or the local stop based on castManager.isConnected at the
        // time of this callback.
        stopPlayback()
    }

    override fun onMediaStatusChange(status: MediaStatus) {
        NBCLog.v(TAG, "Cast state: ${status.playerState}. Is playing audio stream: ${castManager.isPlayingAudioStream}")

        // mediaSession.isActive works as the guard against repeated status updates: playing or
        // buffering on an inactive session posts a foreground Stop notification and marks playback
        // started, idle or paused on an active session marks it stopped, and every other state is
        // ignored.
        when (status.playerState) {
            MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.PLAYER_STATE_BUFFERING -> {
                if (!mediaSession.isActive) {
                    launchNotificationPlayer(generateAction(R.drawable.icon_livestream_notif_stop, "Stop", "action_stop"), true, true)
                    notifyPlaybackStarted()
                }
            }

            MediaStatus.PLAYER_STATE_IDLE, MediaStatus.PLAYER_STATE_PAUSED -> {
                if (mediaSession.isActive) {
                    notifyPlaybackStopped()
                }
            }
        }
    }

    override fun onMetadataChange(videoId: String?, playlistId: String?, hostId: String?) {
        NBCLog.v(TAG, "Cast metadata change: $videoId, $playlistId, $hostId")

        // The cast device's current videoId is compared with the stream URL; any other content on
        // the cast device stops this service.
        if (videoId != audioData.audioInfo.streamUrl) {
            stopService()
        }
    }

    private fun stopService() {
        // The event is posted before stopSelf, so subscribers hear about the stop before onDestroy
        // runs.
        eventBus.post(OnStopServiceEvent())
        stopSelf()
    }

    companion object {
        /**
         * Set to true when playback starts with focus granted, and reset to false in onDestroy.
         */
        private var isRunning: Boolean = false
    }
}
