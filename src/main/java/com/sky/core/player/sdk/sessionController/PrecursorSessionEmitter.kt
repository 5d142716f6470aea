package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.prefetch.PrecursorSessionResponse
import kotlinx.coroutines.flow.MutableSharedFlow

/** Carries the session precursor's responses to the session that listens. */
interface PrecursorSessionEmitter {
    suspend fun emit(precursorSessionResponse: PrecursorSessionResponse)

    fun listen(): MutableSharedFlow<PrecursorSessionResponse>
}
