/*
 * Wraps a prefetch manager so that one playout is prefetched with settings fixed at construction.
 * start passes those settings and the caller's listener to the manager. Each response is logged by
 * type, then passed on to the caller's callback. stop sets a shared flag that silences any further
 * responses and then stops the manager. Event subscriptions go straight through to the manager.
 */
package com.sky.core.player.sdk.prefetch

import com.comcast.helio.subscription.Event as PlayerEvent
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.Capabilities
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implementation of the [PrefetchingComponent]
 *
 * Once stopped, the component no longer forwards responses to the callback.
 *
 * @param playoutResponse The playout to prefetch.
 * @param bookmarkMs The position in milliseconds from which prefetching starts.
 * @param cacheDurationFromBookmarkMs The duration in milliseconds for the Prefetching Component to cache the first part of the content.
 *
 * @property prefetchManager The internal component responsible for managing the prefetching process.
 * @property minVideoQualityCap The minimum video quality cap for the Prefetching Component.
 *
 * @property enableAudioTrackFiltering Whether audio tracks should be filtered before prefetching.
 *
 * @property capabilities The [Capabilities] instance to be passed to the Prefetching Component.
 */
class PrefetchingComponentImpl(
    private val playoutResponse: PlayoutResponse,
    private val bookmarkMs: Long,
    private val cacheDurationFromBookmarkMs: Long,
    private val prefetchManager: PrefetchManager,
    private val minVideoQualityCap: VideoQualityCap,
    private val capabilities: Capabilities,
    private val enableAudioTrackFiltering: Boolean
) : PrefetchingInternalComponent {

    private val tag = PrefetchingComponentImpl::class.java.simpleName

    /**
     * Shared between stop and the manager's result lambda, which may run on another thread; only
     * stop writes it, and only ever to true, so once set it stays set.
     */
    private val hasBeenStopped = AtomicBoolean(false)

    override fun start(
        prefetchEventListener: PrefetchEventListener?,
        callback: (response: PrefetchResponse) -> Unit
    ) {
        // Every response is logged whether or not stop has been called, but it is only forwarded
        // while the stopped flag is still false.
        prefetchManager.start(
            playoutResponse,
            bookmarkMs,
            cacheDurationFromBookmarkMs,
            prefetchEventListener = prefetchEventListener,
            minVideoQualityCap = minVideoQualityCap,
            enableAudioTrackFiltering = enableAudioTrackFiltering,
            capabilities = capabilities
        ) { result ->
            when (result) {
                is PrefetchResponse.Completed -> CvLog.i(tag) { "Prefetch completed" }
                is PrefetchResponse.Failed -> CvLog.e(tag, result.exception) { "Prefetch failed" }
                is PrefetchResponse.PrefetchedItemReady -> CvLog.i(tag) { "Prefetched item ready" }
            }
            // The flag is read when each response is delivered, so a response that arrives after
            // stop is dropped instead of reaching the caller.
            if (hasBeenStopped.get().not()) {
                callback.invoke(result)
            }
        }
    }

    override fun stop() {
        // Set before the manager is stopped, so any response emitted during the manager's shutdown
        // is already suppressed.
        hasBeenStopped.set(true)
        prefetchManager.stop(true)
    }

    override fun registerEvent(
        eventType: Class<out PlayerEvent>,
        subscription: (event: PlayerEvent?) -> Unit
    ) {
        // Delegates directly; this component keeps no record of the subscriptions.
        prefetchManager.addEventSubscription(eventType) { subscription(it as PlayerEvent?) }
    }

    companion object
}
