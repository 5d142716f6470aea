package com.sky.core.player.sdk.prefetch

/** Hears how a prefetch goes. */
interface PrefetchEventListener {
    fun onPrefetchStateChanged(prefetchState: PrefetchState)

    /** [progress] in percent, with a description of what is prefetched. */
    fun onProgressUpdate(message: String, progress: Int)
}
