/*
 * Returns the one shared VmapTrackerAndroid object to every caller.
 */
package com.solroria.videoadvertising.vmap

/**
 * Creates VMAP Specific Tracker.
 */
object VmapTrackerFactory {
    /**
     * Creates a VmapTracker
     */
    fun createVmapTracker(): VmapTracker {
        return VmapTrackerAndroid
    }
}
