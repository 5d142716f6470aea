/*
 * Contract for starting a prefetch with a response callback, and stopping it.
 */
package com.sky.core.player.sdk.prefetch

interface PrefetchingComponent {
    fun start(prefetchEventListener: PrefetchEventListener?, callback: (response: PrefetchResponse) -> Unit)
    fun stop()
}
