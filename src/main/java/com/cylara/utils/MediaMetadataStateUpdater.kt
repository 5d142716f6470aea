/*
 * Keeps one notification builder, one metadata builder and one playback-state builder for the life
 * of a media session, changing them in place and pushing each to the system when it changes.
 * Callers start with newSession, which sets the titles, marks the session connecting and loads the
 * artwork in the background; setState then drives the play, pause, stop, error and resume-prompt
 * states. The fields streamTitle, programTitle and previousStatus let setDetails and setStatus
 * skip repeated writes and let clearStatus put the program title back after a status message.
 * Every notification post goes through commit, which creates the channel on first use.
 */
package com.cylara.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.cylara.R
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.push.createNotificationChannel

/**
 * Builds and updates Media Session Metadata, Notification, and Playback state.
 */
class MediaMetadataStateUpdater(
    private val mediaSession: MediaSessionCompat,
    deleteIntent: PendingIntent,
    private val contentIntent: PendingIntent
) {

    /**
     * The picture size in pixels that newSession asks for when it builds the artwork URL.
     */
    private val notificationHeight = AppModule.resources.getDimensionPixelSize(R.dimen.notif_pic_height)
    private val notificationWidth = AppModule.resources.getDimensionPixelSize(R.dimen.notif_pic_width)

    /**
     * This is null when getDrawable returns null, and it is written as the display icon in init.
     */
    private val notificationIcon = ResourcesCompat.getDrawable(AppModule.resources, R.drawable.icon_livestream_small, null)?.toBitmap()

    /**
     * These builders are reused and changed in place; each commit builds a fresh snapshot from the
     * current values.
     */
    private val notification = NotificationCompat.Builder(AppModule.context, CHANNEL_ID)
    private val metadata = MediaMetadataCompat.Builder()
    private val state = PlaybackStateCompat.Builder()

    /**
     * Created on the first notification commit and reused after that.
     */
    private var notificationChannel: NotificationChannel? = null

    // Aggregates the current values together to form the full metadata and notification.
    private var streamTitle: String? = null
    private var programTitle: String? = null
    /**
     * The status text now shown in place of the program title, or null while the program title is
     * shown.
     */
    private var previousStatus: String? = null

    /**
     * MediaStyle compact view index 0 shows the first action, and setAction always adds the
     * primary button first. Silent, low-priority, sound-free settings keep repeated updates from
     * alerting the user.
     */
    init {
        notification.setDeleteIntent(deleteIntent)
        notification.setContentIntent(contentIntent)
        notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        notification.setGroup(NOTIFICATION_GROUP)
        notification.setStyle(
            androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0)
                .setMediaSession(mediaSession.sessionToken)
        )
        notification.setColorized(false)
        notification.setSmallIcon(R.drawable.icon_livestream_small)
        notification.setSilent(true)
        notification.setOnlyAlertOnce(true)
        notification.setPriority(NotificationCompat.PRIORITY_LOW)
        notification.setVibrate(null)
        notification.setSound(null)

        metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, notificationIcon)
        // Duration -1 stays until setDetails supplies a value.
        metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1)
    }

    // Starts a new session: sets the details, shows the loading state and loads the artwork
    fun newSession(stream: String?, program: String?, imageUrl: String?, duration: Long?, onImageLoaded: (Notification) -> Unit) {
        // Details are set before the connecting state so that the commit inside setState already
        // carries the new titles.
        setDetails(stream, program, duration)
        setState(PlaybackStateCompat.STATE_CONNECTING)

        val url = ImageDataModel(imageUrl).buildUrl(
            width = notificationWidth,
            height = notificationHeight,
            aimsMode = AIMSDataModel.AIMSMode.CENTER_CROP,
            cloudinaryMode = CloudinaryDataModel.CloudinaryCrop.APPS_1X1
        )

        // The load runs in the background. Failure and clearing still call onImageLoaded with no
        // art, so the caller always gets a built notification, possibly more than once.
        Glide.with(AppModule.context)
            .asBitmap()
            .load(url)
            .into(object : CustomTarget<Bitmap?>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    onImageLoaded(setImage(null))
                }
                override fun onLoadCleared(placeholder: Drawable?) {
                    onImageLoaded(setImage(null))
                }
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    onImageLoaded(setImage(resource))
                }
            })
    }

    /**
     * Removes only the posted notification by its fixed id; the session's metadata and playback
     * state are left unchanged.
     */
    fun cancel() {
        NotificationManagerCompat.from(AppModule.context).cancel(NOTIFICATION_ID)
    }

    /**
     * Shows fallback texts when no titles are set yet. setState then replaces the content text
     * with the loading string, unless previousStatus already holds that string, and commits
     * everything before the built notification is returned.
     */
    fun buildSimpleNotification(): Notification {
        val backgroundColor = ResourcesCompat.getColor(AppModule.resources, R.color.blue_70, null)
        notification.setContentTitle(streamTitle ?: "Audio Playback")
            .setContentText(programTitle ?: "Loading...")
            .setColor(backgroundColor)

        setState(PlaybackStateCompat.STATE_CONNECTING)

        return notification.build()
    }

    // Makes the matching state changes to the state, metadata, and actions together.
    fun setState(playbackState: Int, position: Long? = null, errorMessage: String? = null, shouldCommit: Boolean = true) {
        // For example, setState(STATE_PAUSED, 5000) commits the program title through
        // clearStatus(true), offers Play, and then publishes paused at position 5000. A state not
        // listed here changes only the playback state.
        when (playbackState) {
            // -1 is not a PlaybackStateCompat state; it shows the resume prompt
            -1 -> {
                // This overwrites the stored titles, so a later newSession with the real titles
                // passes the equality check in setDetails.
                setDetails("NBC News Live Audio", "Tap here to resume broadcast")
                setActions(ACTION_NONE)
            }
            PlaybackStateCompat.STATE_STOPPED -> {
                clearStatus()
                setActions(ACTION_PLAY)
            }
            PlaybackStateCompat.STATE_PLAYING -> {
                clearStatus()
                setActions(ACTION_STOP)
            }
            PlaybackStateCompat.STATE_CONNECTING -> {
                setStatus(AppModule.context.getString(R.string.loading))
                setActions(ACTION_STOP)
            }
            PlaybackStateCompat.STATE_PAUSED -> {
                clearStatus(true)
                setActions(ACTION_PLAY)
            }
            PlaybackStateCompat.STATE_ERROR -> {
                setStatus(errorMessage)
                setActions(ACTION_PLAY)
                // The error code is always 0; only the message varies.
                this.state.setErrorMessage(0, errorMessage)
            }
        }

        // A null position becomes -1, and the speed is always 0.
        this.state.setState(playbackState, position ?: -1, 0f)
        // The playback state is published even when shouldCommit is false; only the metadata and
        // notification commits are skipped.
        commit(this.state)

        if (shouldCommit) {
            commit(metadata)
            commit(notification)
        }
    }

    // Clears the status from the metadata and notification.
    fun clearStatus(shouldCommit: Boolean = false) {
        // Resetting this lets a later setStatus with the same text apply again instead of being
        // skipped as unchanged.
        previousStatus = null

        with(metadata) {
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, programTitle)
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, programTitle)
            if (shouldCommit)
                commit(this)
        }

        with(notification) {
            setContentText(programTitle)
            if (shouldCommit)
                commit(this)
        }
    }

    /**
     * Maps one action constant to three things at once: whether the notification is ongoing, its
     * buttons, and the transport actions the session reports.
     */
    private fun setActions(action: String) {
        when (action) {
            ACTION_PLAY -> {
                notification.setOngoing(false)
                setAction(notification, ACTION_PLAY)
                state.setActions(PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PLAY_PAUSE)
            }
            ACTION_PAUSE -> {
                notification.setOngoing(true)
                setAction(notification, ACTION_PLAY)
                state.setActions(PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PLAY_PAUSE)
            }
            ACTION_STOP -> {
                notification.setOngoing(true)
                setAction(notification, ACTION_STOP)
                state.setActions(PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PLAY_PAUSE)
            }
            ACTION_NONE -> {
                notification.setOngoing(false)
                setAction(notification, ACTION_NONE)
                state.setActions(0L)
            }
        }
    }

    @Suppress("SameParameterValue")
    private fun setDetails(streamTitle: String?, programTitle: String?, duration: Long? = null) {
        if (streamTitle == this.streamTitle && programTitle == this.programTitle)
            return

        this.streamTitle = streamTitle
        this.programTitle = programTitle

        with(metadata) {
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, streamTitle)
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, programTitle)
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, streamTitle)
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, programTitle)
            putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration ?: -1)
        }

        with(notification) {
            setContentTitle(streamTitle)
            setContentText(programTitle)
        }
    }

    /**
     * run returns the value of its last expression, so the result is the notification that commit
     * posted; newSession passes it to onImageLoaded.
     */
    private fun setImage(image: Bitmap?) = image.run {
        metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, this)
        commit(metadata)
        notification.setLargeIcon(this)
        commit(notification)
    }

    /**
     * A null status goes to clearStatus, which restores the program title. Nothing is committed
     * here; the caller's setState does that.
     */
    private fun setStatus(status: String?) {
        if (status == previousStatus) return

        if (status == null) {
            clearStatus()
            return
        }
        previousStatus = status
        metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, status)
        metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, status)
        notification.setContentText(status)
    }

    private fun setAction(builder: NotificationCompat.Builder, action: String) = builder.run {
        // Old buttons are removed first, so each call leaves exactly the primary button plus a
        // Pause button.
        this.clearActions()
        val mediaButtonIntent = Intent(AppModule.context, AudioService::class.java).setAction(action)
        val intentFlags = ActivityStarter.getCompatPendingIntentFlags(0)
        // Each button gets its own PendingIntent, built with request code 1 for its own action's
        // intent.
        val pending = PendingIntent.getService(AppModule.context, 1, mediaButtonIntent, intentFlags)
        val pauseIntent = Intent(AppModule.context, AudioService::class.java).setAction(ACTION_PAUSE)
        val pausePending = PendingIntent.getService(AppModule.context, 1, pauseIntent, intentFlags)
        this.addAction(buildAction(action, pending))
        this.addAction(buildAction(ACTION_PAUSE, pausePending))
    }

    private fun buildAction(action: String, pendingIntent: PendingIntent) = when (action) {
        // The resume button opens contentIntent and ignores the service intent passed in.
        ACTION_NONE -> NotificationCompat.Action.Builder(R.drawable.icon_livestream_notif_stop, "Resume broadcast", contentIntent)
        ACTION_STOP -> NotificationCompat.Action.Builder(R.drawable.icon_livestream_notif_stop,  "Stop", pendingIntent)
        ACTION_PAUSE -> NotificationCompat.Action.Builder(R.drawable.ic_vertical_video_pause, "Pause", pendingIntent)
        ACTION_PLAY -> NotificationCompat.Action.Builder(R.drawable.icon_livestream_notif_play, "Play", pendingIntent)
        else -> null
    }?.build()

    /**
     * The channel is created before the first post. If posting throws SecurityException because
     * permission is missing, the failure is logged and the built notification is still returned.
     */
    private fun commit(builder: NotificationCompat.Builder) = builder.run {
        if (notificationChannel == null) {
            notificationChannel = createNotificationChannel(AppModule.context, NotificationManagerCompat.IMPORTANCE_LOW, CHANNEL_ID, "Live Audio Player")
        }
        val notification = build()
        try {
            NotificationManagerCompat.from(AppModule.context).notify(NOTIFICATION_ID, notification)
        } catch (e: SecurityException) {
            NBCLog.e("AUDIO_SERVICE", "Failed to post notification due to missing permission", e)
        }
        notification
    }

    /**
     * Each commit replaces the session's whole metadata with a snapshot of the builder's current
     * values.
     */
    private fun commit(builder: MediaMetadataCompat.Builder) = mediaSession.setMetadata(builder.build())

    private fun commit(builder: PlaybackStateCompat.Builder) = mediaSession.setPlaybackState(builder.build())

    companion object {
        // A single fixed id, so every post replaces the same notification and cancel removes it.
        private const val NOTIFICATION_ID = 723872

        private const val NOTIFICATION_GROUP = "audio_notifications"
        // CHANNEL_ID is used by both the notification builder and commit's channel creation.
        private const val CHANNEL_ID = "live_audio_channel_silent"

        // These strings serve as intent actions sent to AudioService and as the keys that
        // setActions and buildAction switch on.
        private const val ACTION_NONE = "action_none"
        private const val ACTION_PLAY = "action_play"
        private const val ACTION_PAUSE = "action_pause"
        private const val ACTION_STOP = "action_stop"
    }
}
