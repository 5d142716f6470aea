/*
 * Carries an optional prefetched item and a URL-rewriting function that takes an optional string
 * map.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.prefetch.PrefetchedItem

data class PlayerEngineLoadParams(
    val prefetchedItem: PrefetchedItem?,
    val urlTransformer: (String, String?) -> String
)
