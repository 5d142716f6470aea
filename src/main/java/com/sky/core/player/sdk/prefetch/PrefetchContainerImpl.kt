/*
 * Keeps a registry of active prefetching controllers keyed by session item. The prefetching
 * lifecycle callbacks fill and empty it: activation registers a controller, release drops it, and
 * getSessionOrNull looks one up. Membership tests compare keys with isSame rather than equals. The
 * map is concurrent, so callbacks and lookups may come from different threads.
 */
package com.sky.core.player.sdk.prefetch

import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.sessionController.isSame
import java.util.concurrent.ConcurrentHashMap

class PrefetchContainerImpl : PrefetchContainer, PrefetchingControllerImpl.PrefetchingLifecycleObserver {
    private val tag = javaClass.simpleName

    private val componentMap = ConcurrentHashMap<SessionItem, PrefetchingControllerInternal>()

    private fun add(item: SessionItem, prefetchingController: PrefetchingControllerInternal) {
        // A second activation for an item that isSame matches keeps the first controller and only
        // logs an error.
        if (!componentMap.has(item)) {
            componentMap[item] = prefetchingController
        } else {
            CvLog.e(tag) { "Prefetching session already registered for $item" }
        }
    }

    override fun getSessionOrNull(sessionItem: SessionItem): PrefetchingController? {
        return if (componentMap.has(sessionItem)) {
            componentMap.entries.firstOrNull { it.key.isSame(sessionItem) }?.value
        } else {
            CvLog.d(tag) { "No prefetching session found" }
            null
        }
    }

    override fun onActivate(sessionItem: SessionItem, prefetchingController: PrefetchingControllerInternal) {
        CvLog.d(tag) { "Prefetching session activated for $sessionItem" }
        add(sessionItem, prefetchingController)
    }

    override fun onRelease(sessionItem: SessionItem, prefetchingController: PrefetchingControllerInternal) {
        CvLog.d(tag) { "Prefetching session released for $sessionItem" }
        componentMap.keys.firstOrNull { it.isSame(sessionItem) }?.let { componentMap.remove(it) }
    }

    /**
     * Scans every key, so each membership check costs time linear in the number of registered
     * sessions.
     */
    private fun <T> Map<out SessionItem, T>.has(sessionItem: SessionItem): Boolean {
        return this.keys.any {
            it.isSame(sessionItem)
        }
    }
}
