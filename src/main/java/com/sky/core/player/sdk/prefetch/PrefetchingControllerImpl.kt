/*
 * Tracks the prefetch state of one session precursor and links it to a lifecycle observer. On
 * construction the controller registers itself as the precursor's listener. The precursor then
 * reports state changes, and the controller tells the observer when prefetching becomes active or
 * ends. On a cancelled, consumed or failed state it drops both the observer and the precursor,
 * after which release does nothing.
 */
package com.sky.core.player.sdk.prefetch

import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.sessionController.SessionPrecursor
import com.sky.core.player.sdk.sessionController.SessionPrecursorImpl
import kotlinx.coroutines.CoroutineScope

class PrefetchingControllerImpl(
    sessionPrecursor: SessionPrecursor,
    private val asyncCoroutineScope: CoroutineScope,
    lifecycleObserver: PrefetchingLifecycleObserver,
) : PrefetchingControllerInternal, PrefetchEventListener {

    // unused by controller
    override fun onProgressUpdate(message: String, progress: Int) { }

    private companion object {
        const val TAG = "PrefetchingController"
    }

    private var prefetchingLifecycleObserver: PrefetchingLifecycleObserver? = lifecycleObserver
    override var sessionPrecursor: SessionPrecursor? = sessionPrecursor
    private var lastUpdatedState: PrefetchState? = null

    init {
        CvLog.d(TAG) { "PrefetchingController created" }
        sessionPrecursor.setControllerEventListener(this)
    }

    /**
     * Records the new state and notifies the lifecycle observer.
     * Once the state is cancelled, consumed or failed, the controller releases its [SessionPrecursor].
     */
    override fun onPrefetchStateChanged(prefetchState: PrefetchState) {
        CvLog.d(TAG) { "onPrefetchStateChanged: $prefetchState" }

        lastUpdatedState = prefetchState
        if (prefetchState == PrefetchState.Active) {
            prefetchingLifecycleObserver?.let {
                // Requires the precursor to be a SessionPrecursorImpl; its sessionItem identifies
                // the session to the observer.
                it.onActivate((sessionPrecursor as SessionPrecursorImpl).sessionItem, this)
            }

        } else if (prefetchState == PrefetchState.Cancelled ||
            prefetchState == PrefetchState.Consumed ||
            prefetchState is PrefetchState.Failed
        ) {
            prefetchingLifecycleObserver?.let {
                it.onRelease((sessionPrecursor as SessionPrecursorImpl).sessionItem, this)
            }
            // Cleared so that a second terminal state cannot notify the observer again.
            prefetchingLifecycleObserver = null
            // The controller unregisters itself before dropping the reference, so the precursor
            // stops calling back into a controller that no longer holds it.
            sessionPrecursor?.let {
                it.setControllerEventListener(null)
                sessionPrecursor = null
            }
        }
    }

    /**
     * Cancels prefetching and closes the [SessionPrecursor]
     */
    override fun release() {
        CvLog.d(TAG) { "release" }

        sessionPrecursor?.let {
            // Marks the precursor Cancelled before closing it; if that state is reported back
            // here, the terminal branch releases the observer.
            it.updatePrefetchState(PrefetchState.Cancelled)
            it.close()
        }
    }

    override fun toString() = "PrefetchingController(state=$state)"

    /**
     * Before any state update arrives, the controller reports Active.
     */
    val state: PrefetchState
        get() = lastUpdatedState ?: PrefetchState.Active

    /**
     * Receives the precursor's session item on activation and at most once on release, because the
     * observer reference is cleared after onRelease.
     */
    interface PrefetchingLifecycleObserver {

        fun onActivate(
            sessionItem: SessionItem,
            controller: PrefetchingControllerInternal
        )

        fun onRelease(
            sessionItem: SessionItem,
            controller: PrefetchingControllerInternal
        )
    }
}
