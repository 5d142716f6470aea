/*
 * Carries download events between the playback side and the download manager.
 */
package com.sky.core.player.sdk.downloads

interface DownloadEventManager {
    fun broadcast(event: DownloadEvent)

    suspend fun subscribe(eventHandler: suspend (event: DownloadEvent) -> Unit)
}
