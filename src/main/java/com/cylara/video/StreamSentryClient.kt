/*
 * Builds one-line text descriptions of a view group and its direct children for player view
 * summaries, giving each view's pixel size, whether it is shown, and its visibility as a name.
 */
package com.cylara.video

import android.app.Application
import android.view.View
import android.view.ViewGroup
import com.calrara.streamsentrycore.SSController
import com.calrara.streamsentrycore.config.StreamSentryConfiguration
import com.calrara.streamsentrycore.model.AssetMetadata
import com.calrara.streamsentrycore.model.ConfigError
import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.calrara.streamsentrycore.model.LoaderListener
import com.calrara.streamsentrycore.model.PlaybackMetadata
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.VideoInfo
import com.sky.core.player.addon.common.internal.util.LogLevel
import com.sky.core.player.sdk.data.LoggingConfiguration

/** Visibility label used in player view summaries. */
private fun View.visibilityName(): String = when (visibility) {
    // Any value other than these three constants is printed as its raw integer.
    View.VISIBLE -> "VISIBLE"
    View.INVISIBLE -> "INVISIBLE"
    View.GONE -> "GONE"
    else -> visibility.toString()
}

/**
 * Produces a single-line summary of a player view host (geometry, visibility, and each direct
 * child's surface state). */
internal fun ViewGroup.playerViewSummary(): String {
    // A host with no children yields none. Otherwise each child becomes
    // #index:ClassName:WxH:shown=…:visibility=…, and these are joined with commas inside brackets,
    // e.g. [#0:SurfaceView:1920x1080:shown=true:visibility=VISIBLE].
    val childSummary = if (childCount == 0) {
        "none"
    } else {
        (0 until childCount).joinToString(prefix = "[", postfix = "]") { index ->
            val child = getChildAt(index)
            "#$index:${child.javaClass.simpleName}:${child.width}x${child.height}:shown=${child.isShown}:" +
                "visibility=${child.visibilityName()}"
        }
    }
    return "host=${width}x${height}:shown=${isShown}:visibility=${visibilityName()}:" +
        "children=${childCount}:$childSummary"
}

/**
 * The app's one live-stream player, over the stream SDK's SSController. create builds the
 * controller for a configuration (a new configuration replaces the old controller), setPlayerView
 * gives it the view to draw in, and playVideo starts a linear stream there. The mute preference
 * set before playback is kept and applied to the player once it exists.
 */
object StreamSentryClient {
    private const val TAG = "StreamSentryClient"

    private var controller: SSController? = null
    private var configuration: StreamSentryConfiguration? = null
    private var playerView: ViewGroup? = null

    /**
     * null leaves the player's own mute state alone.
     */
    private var mutedPreference: Boolean? = null

    val isMuted: Boolean
        get() = controller?.takeIf { it.isPlayerCreated() }?.isMuted() ?: (mutedPreference == true)

    fun create(application: Application, configuration: StreamSentryConfiguration) {
        if (controller != null && this.configuration === configuration) return
        controller?.playerRelease()
        this.configuration = configuration
        controller = SSController(
            application,
            configuration,
            StreamSentryShared.environment.production,
            "",
            object : LoaderListener {
                override fun onError(error: ConfigError) {
                    NBCLog.e(TAG, "stream SDK set-up failed: $error")
                }

                override fun onSuccess(error: ConfigError?) {
                    NBCLog.d(TAG, "stream SDK ready${error?.let { " ($it)" } ?: ""}")
                }
            },
            true,
            "",
            LoggingConfiguration(if (AppModule.isDebugMode) LogLevel.Debug else LogLevel.Warning)
        ).also { created -> playerView?.let { created.setPlayerView(it) } }
    }

    fun setPlayerView(playerView: ViewGroup) {
        this.playerView = playerView
        NBCLog.d(TAG, "player view ${playerView.playerViewSummary()}")
        controller?.setPlayerView(playerView)
    }

    fun playVideo(videoInfo: VideoInfo.Linear) {
        val controller = controller ?: run {
            NBCLog.w(TAG, "playVideo before create: ${videoInfo.id}")
            return
        }
        val asset = AssetMetadata(
            guid = videoInfo.serviceKey,
            videoId = videoInfo.id,
            videoTitle = videoInfo.title,
            // Only a stream marked as needing authentication goes through the SDK's auth check.
            entitlement = if (videoInfo.isAuth == true) "auth" else StreamSentryShared.free,
            isLive = true,
            channelName = videoInfo.title,
        )
        val playback = PlaybackMetadata(
            resumeFromMs = 0L,
            mediaUrl = videoInfo.url.orEmpty(),
            videoFormat = StreamSentryShared.VideoFormat.HLS,
            mutedAutoPlay = mutedPreference == true,
            videoInitiate = videoInfo.initiate?.name,
            videoScreen = null,
            endCardTime = 0L,
        )
        controller.playVideo(StreamSentryShared.videoType.LINEAR, ExternalMetadataObject(asset, playback))
    }

    fun pause() {
        controller?.pause()
    }

    fun resume() {
        controller?.play()
    }

    fun isPaused(): Boolean = controller?.isPaused() ?: false

    fun toggleMute() {
        val mute = !isMuted
        mutedPreference = mute
        applyMute(mute)
    }

    fun isCCEnabled(): Boolean = controller?.isClosedCaptioningEnabled() ?: false

    fun setCCEnabled(enabled: Boolean) {
        controller?.setClosedCaptionEnabled(enabled)
    }

    fun setInitialMutedPreference(muted: Boolean?) {
        mutedPreference = muted
        muted?.let { applyMute(it) }
    }

    fun release() {
        controller?.playerRelease()
    }

    /** SSController passes mute to its current player, if any (its player reports itself
     * uninitialised, so isPlayerCreated cannot gate this). */
    private fun applyMute(mute: Boolean) {
        val controller = controller ?: return
        if (mute) controller.mute() else controller.unMute()
    }
}
