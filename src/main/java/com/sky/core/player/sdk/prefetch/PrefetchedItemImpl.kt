/*
 * Prefetched item identified only by its content URL; equality follows that URL.
 */
package com.sky.core.player.sdk.prefetch

data class PrefetchedItemImpl(val contentUrl: String) : PrefetchedItem
