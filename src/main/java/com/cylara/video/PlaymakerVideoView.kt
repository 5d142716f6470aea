/*
 * Wraps an ad-supported player that draws into the given container and drives it by a content id.
 * load builds a resource from that id and an endpoint base chosen by a feature flag, and the
 * media-controller callbacks play or pause it. Status and error events from the player's event bus
 * are forwarded to a single listener. While the player loads or plays, the host activity's window
 * is kept awake, and pause and destroy clear that flag. Call load before reload, since reload
 * reads pid, and call destroy last, because it detaches subscribers and releases the player.
 */
package com.cylara.video

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.cylara.R
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.Config
import com.cylara.views.NBCMediaController
import com.solroria.common.constants.DeviceKind
import com.solroria.common.models.PidResource
import com.solroria.main.AdSupportedPlayer
import com.solroria.main.events.PlayerErrorEvent
import com.solroria.main.events.PlayerStatus
import com.solroria.main.events.PlayerStatusEvent

/**
 * A view wrapper around a Playmaker player.
 */
class PlaymakerVideoView @JvmOverloads constructor(
    private val container: FrameLayout) : NBCMediaController.Listener {

    private val config: Config = AppModule.modelStore.appConfig
    /**
     * Set by load and read again by reload; reading it before the first load throws, because it is
     * lateinit.
     */
    lateinit var pid: String

    interface PlaymakerEventListener {
        fun onBuffer()
        fun onPlay()
        fun onPause()
        fun onError(error: String)
        fun onFatalError(error: String)
        fun onEvent(event: String)
    }

    private val baseLeapEndpointDefault = "https://api-leap.quatelin.com/feeds/assets/{PID}?application=NBCNews&format=nbc-player&platform={PLATFORM}"
    /**
     * Each endpoint base falls back to the default template when the config lacks the playmaker
     * defaults or the specific base, so load always has a non-null endpoint.
     */
    private val baseLeapEndpointProd = config.playmakerDefaultValues?.nbcNewsNow?.PRODLeapConfigBase ?: baseLeapEndpointDefault
    private val baseLeapEndpointStaging = config.playmakerDefaultValues?.nbcNewsNow?.stagingLeapConfigBase ?: baseLeapEndpointDefault
    private val adSupportedPlayer: AdSupportedPlayer = AdSupportedPlayer(container)

    override val currentPosition: Long
        get() = adSupportedPlayer.getCurrentPosition().toLong()

    override val currentDuration: Long
        get() = adSupportedPlayer.getDuration().toLong()

    /**
     * Buffering progress is not reported by this player, so the controller always sees 0.
     */
    override val currentBuffering: Int
        get() = 0

    /**
     * Queues the action on the container's UI thread, so callers on other threads can reach the
     * player through it.
     */
    fun post(action: () -> Unit) {
        container.post { action() }
    }

    fun isPlaying(): Boolean {
        return adSupportedPlayer.isPlaying()
    }

    override fun onPlay() {
        adSupportedPlayer.play()
        // Playback jumps to the live edge after every play, so resuming from a pause lands on live
        // rather than on the paused position.
        adSupportedPlayer.seekToLive()
        keepScreenOn(container.context)
    }

    override fun onPause() {
        adSupportedPlayer.pause()
        clearScreenOn(container.context)
    }

    override fun onSeek(position: Int) {
        // Unsupported
    }

    override fun onStartSeek() {
        // Unsupported
    }

    fun load(pid: String) {
        this.pid = pid
        // The flag is read on every load, so toggling it takes effect on the next load or reload.
        val baseLeapEndpoint = if (ConfigManager.getFeatureValue(Features.stagingLeapConfig) == true) {
            baseLeapEndpointStaging
        } else {
            baseLeapEndpointProd
        }
        val resource = PidResource(pid, baseLeapEndpoint)
        resource.platform = DeviceKind.ANDROID.platform
        adSupportedPlayer.load(resource)
        keepScreenOn(container.context)
    }

    fun reload() {
        // Releases the current player before loading the stored pid again into the same player
        // instance.
        adSupportedPlayer.destroy()
        load(pid)
    }

    fun destroy() {
        // Event subscribers are removed before the player is closed and destroyed; this also
        // clears the observer check that setEventListener relies on.
        adSupportedPlayer.eventBus.off()
        adSupportedPlayer.close()
        adSupportedPlayer.destroy()
        clearScreenOn(container.context)
    }

    @SuppressLint("CheckResult")
    fun setEventListener(listener: PlaymakerPlayer.PlaymakerEventListener) {
        // Only the first listener is subscribed. Later calls return early while the bus still has
        // observers, until destroy removes them.
        if (adSupportedPlayer.eventBus.hasObservers()) { return }
        // Status strings are compared with the PlayerStatus names, and statuses with no dedicated
        // callback go to onEvent. Every non-null status is logged after it is dispatched.
        adSupportedPlayer.eventBus.on(PlayerStatusEvent::class.java, this).subscribe { status ->
            status.playerStatus?.let { playerStatus ->
                when (playerStatus) {
                    PlayerStatus.BUFFERING.toString() -> { listener.onBuffer() }
                    PlayerStatus.PLAYING.toString() -> { listener.onPlay() }
                    PlayerStatus.PAUSED.toString() -> { listener.onPause() }
                    PlayerStatus.ERRORED.toString() -> { listener.onError(playerStatus) }
                    PlayerStatus.FATALLYERRORED.toString() -> { listener.onFatalError(playerStatus) }
                    else -> {
                        listener.onEvent(playerStatus)
                    }
                }
                NBCLog.d("PlaymakerStatusEvent", playerStatus)
            }
        }
        // Errors of this event type reach onError with the player's error value, separately from
        // the ERRORED status handled above.
        adSupportedPlayer.eventBus.on(PlayerErrorEvent::class.java, this).subscribe { player ->
            val error = player.error
            listener.onError(error)
        }
    }

    fun appBackgrounded() {
        adSupportedPlayer.appBackgrounded()
    }

    fun appForegrounded() {
        adSupportedPlayer.appForegrounded()
    }

    // Closed Captions

    private var ccEnabled = false

    /**
     * Toggles captions. When they are off, the first available language is chosen; if none exist,
     * a toast appears at the top and captions stay off. When they are on, passing null turns them
     * off.
     */
    val ccToggleClickListener = View.OnClickListener {
        if (!ccEnabled) {
            val languagePairs = adSupportedPlayer.getAvailableClosedCaptionsLanguagePairs()
            if (languagePairs.isEmpty()) {
                val toast = Toast.makeText(AppModule.context, R.string.no_video_captions, Toast.LENGTH_LONG)
                toast.setGravity(Gravity.TOP, 0, 0)
                toast.show()
            }
            else {
                adSupportedPlayer.setClosedCaptionsLanguage(languagePairs.first().first)
                ccEnabled = true
            }
        }
        else {
            adSupportedPlayer.setClosedCaptionsLanguage(null)
            ccEnabled = false
        }
    }
}
