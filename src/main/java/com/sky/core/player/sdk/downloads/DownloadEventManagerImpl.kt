/*
 * Passes download events from broadcasters to subscribers through one shared flow. Each broadcast
 * emits in its own coroutine on the injected scope, so callers return at once.
 */
package com.sky.core.player.sdk.downloads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class DownloadEventManagerImpl(
    private val coroutineScope: CoroutineScope
) : DownloadEventManager {

    /**
     * With no replay and no buffer, an event sent while nobody is subscribed is lost. Each emit
     * waits until every current subscriber has taken the event.
     */
    private val eventFlow = MutableSharedFlow<DownloadEvent>(0, 0, BufferOverflow.SUSPEND)

    override fun broadcast(event: DownloadEvent) {
        coroutineScope.launch {
            eventFlow.emit(event)
        }
    }

    override suspend fun subscribe(eventHandler: suspend (event: DownloadEvent) -> Unit) {
        eventFlow.collect(eventHandler)
    }
}
