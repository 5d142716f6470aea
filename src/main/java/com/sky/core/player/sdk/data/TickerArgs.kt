/*
 * Holds a ticker's interval, coroutine context and TickerMode, which defaults to FIXED_PERIOD when
 * left out.
 */
package com.sky.core.player.sdk.data

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.TickerMode

public data class TickerArgs(
    val interval: Long,
    val context: CoroutineContext,
    val mode: TickerMode = TickerMode.FIXED_PERIOD,
)
