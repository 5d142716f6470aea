/*
 * Outcomes a prefetch reports: the item is ready, the work failed, or it completed.
 */
package com.sky.core.player.sdk.prefetch

sealed class PrefetchResponse {
    data class PrefetchedItemReady(val prefetchedItem: PrefetchedItem) : PrefetchResponse()
    data class Failed(val exception: Throwable) : PrefetchResponse()
    data class Completed(val prefetchedItem: PrefetchedItem) : PrefetchResponse()
}
