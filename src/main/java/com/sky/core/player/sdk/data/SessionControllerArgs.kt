/*
 * Internal data class that groups a session's item, options and metadata with an optional event
 * listener, an optional prefetching controller, the ad listeners and a clearSession callback.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.ads.AdListener
import com.sky.core.player.sdk.prefetch.PrefetchingControllerInternal
import com.sky.core.player.sdk.sessionController.SessionEventListener

internal data class SessionControllerArgs(
    val sessionItem: SessionItem,
    val sessionOptions: SessionOptions,
    val sessionMetadata: SessionMetadata,
    val sessionEventListener: SessionEventListener?,
    val prefetchingController: PrefetchingControllerInternal?,
    val adListeners: List<AdListener>,
    val clearSession: () -> Unit,
)
