/*
 * Carries only the coroutine scope handed to the precursor response dispatcher.
 */
package com.sky.core.player.sdk.data

import kotlinx.coroutines.CoroutineScope

data class PrecursorResponseDispatcherArgs(
    val asyncCoroutineScope: CoroutineScope
)
