/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): collects
 * the settings and event subscriptions of a playback, then builds the engine for a media and the
 * views to render into.
 */
package com.comcast.helio.api

import android.content.Context
import com.comcast.helio.api.player.PlayerSettings
import com.comcast.helio.api.player.trackselection.HelioAudioTrackFilter
import com.comcast.helio.drm.DrmConfig
import com.comcast.helio.player.media.Media
import com.comcast.helio.subscription.Event
import com.comcast.helio.subscription.EventSubscriptionManager

class HelioVideoEngineBuilder {
    private val eventSubscriptionManager = EventSubscriptionManager()
    private var playerSettings = PlayerSettings()
    private var drmConfig: DrmConfig? = null
    private var resumePositionMs: Long? = null
    private var shouldAutoPlay = true
    private var manifestCdnUrls: List<String> = emptyList()
    private var audioTrackFilter: HelioAudioTrackFilter? = null
    private var trackSelectorCap: com.comcast.helio.util.ObservableCap? = null

    /** Handlers of the signals (SCTE-35) found in the stream; the stand-in's engine extracts none. */
    val signalSubscriptionManager = SignalSubscriptionManager()

    /** The provider of alternate content (ads); the built engine inserts an INSERT provider's ad breaks. */
    var asyncAltContentProvider: com.comcast.helio.ads.AsyncAltContentProvider? = null
        private set

    /** Live pre-roll set-up; carried, not played by the stand-in's engine. */
    var helioLivePrerollSetUpData: com.comcast.helio.ads.livepreroll.HelioLivePrerollSetUpData? = null
        private set

    var playerComponentFactory: com.comcast.helio.api.player.PlayerComponentFactory? = null
        private set

    /** [handler] is called with every event of [eventClass] the built engine raises. */
    fun <T : Event> addEventSubscription(eventClass: Class<T>, handler: (T) -> Unit): HelioVideoEngineBuilder = apply {
        eventSubscriptionManager.addEventSubscription(eventClass, handler)
    }

    fun setPlayerSettings(playerSettings: PlayerSettings): HelioVideoEngineBuilder = apply { this.playerSettings = playerSettings }

    fun setDrmConfig(drmConfig: DrmConfig?): HelioVideoEngineBuilder = apply { this.drmConfig = drmConfig }

    /** Where playback starts, in ms of the window; null or 0 for the default position (a live stream's live edge). */
    fun setResumePositionMs(positionMs: Long?): HelioVideoEngineBuilder = apply { resumePositionMs = positionMs }

    fun setShouldAutoPlay(shouldAutoPlay: Boolean): HelioVideoEngineBuilder = apply { this.shouldAutoPlay = shouldAutoPlay }

    /** Other CDNs' manifest URLs, tried in order when loading from the media's URL fails. */
    fun setManifestCdnUrls(urls: List<String>): HelioVideoEngineBuilder = apply { manifestCdnUrls = urls }

    /** Only the audio tracks [filter] keeps are selected automatically. */
    fun setAudioTrackFilter(filter: HelioAudioTrackFilter?): HelioVideoEngineBuilder = apply { audioTrackFilter = filter }

    fun setAsyncAltContentProvider(provider: com.comcast.helio.ads.AsyncAltContentProvider?): HelioVideoEngineBuilder = apply { asyncAltContentProvider = provider }

    fun setHelioLivePrerollSetUpData(data: com.comcast.helio.ads.livepreroll.HelioLivePrerollSetUpData?): HelioVideoEngineBuilder = apply { helioLivePrerollSetUpData = data }

    /** A maximum video bitrate the built engine follows as it changes. */
    fun setTrackSelectorCap(cap: com.comcast.helio.util.ObservableCap?): HelioVideoEngineBuilder = apply { trackSelectorCap = cap }

    fun setPlayerComponentFactory(factory: com.comcast.helio.api.player.PlayerComponentFactory?): HelioVideoEngineBuilder = apply { playerComponentFactory = factory }

    fun build(context: Context, media: Media, viewProvider: HelioVideoViewProvider): HelioVideoEngine =
        HelioVideoEngine(
            context = context.applicationContext ?: context,
            media = media,
            viewProvider = viewProvider,
            settings = playerSettings,
            drmConfig = drmConfig,
            resumePositionMs = resumePositionMs,
            shouldAutoPlay = shouldAutoPlay,
            fallbackUrls = manifestCdnUrls,
            audioTrackFilter = audioTrackFilter,
            events = eventSubscriptionManager,
            altContentProvider = asyncAltContentProvider,
        ).also { engine -> trackSelectorCap?.observe { engine.setMaxVideoBitrate(it) } }
}

/** Calls the handlers subscribed to a signal's class. */
class SignalSubscriptionManager {
    private val handlers = java.util.concurrent.CopyOnWriteArrayList<Pair<Class<*>, (Any) -> Unit>>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> addSignalHandlerFunction(signalClass: Class<T>, handler: (T) -> Unit) {
        handlers += signalClass to { signal: Any -> handler(signal as T) }
    }

    fun handleSignal(signal: Any) {
        handlers.filter { it.first.isInstance(signal) }.forEach { it.second(signal) }
    }
}
