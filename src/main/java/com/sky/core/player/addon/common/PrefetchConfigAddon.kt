/*
 * An addon that must hear how far a prefetched session got.
 */
package com.sky.core.player.addon.common

import com.sky.core.player.addon.common.session.PrefetchStage

interface PrefetchConfigAddon {
    fun updatePrefetchStage(prefetchStage: PrefetchStage)
}
