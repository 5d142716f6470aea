/*
 * Gathers the session item, the prefetching and session options, the session metadata and a
 * coroutine scope for asynchronous work into one argument object.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.prefetch.PrefetchEventListener

import kotlinx.coroutines.CoroutineScope

data class PrefetchingControllerArgs(
    val sessionItem: SessionItem,
    val prefetchingOptions: PrefetchingOptions,
    val sessionOptions: SessionOptions,
    val sessionMetadata: SessionMetadata,
    val asyncCoroutineScope: CoroutineScope,
    val prefetchEventListener: PrefetchEventListener? = null,
)
