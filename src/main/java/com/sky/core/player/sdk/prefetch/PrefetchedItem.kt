/*
 * What prefetching left ready for a session (PrefetchedItemImpl holds the prefetched content URL).
 */
package com.sky.core.player.sdk.prefetch

interface PrefetchedItem
