package com.sky.core.player.sdk.liveactions

import com.sky.core.player.sdk.data.CdnMetalistResponse
import kotlinx.coroutines.flow.Flow

/** Turns CDN metalist responses into events (live-action cues and cap instructions) for the session. */
internal interface CdnMetalistServiceEmitter {
    suspend fun emitError(cdnMetalistEventError: CdnMetalistEvent.Error)

    suspend fun emitSuccess(cdnMetalistResponse: CdnMetalistResponse)

    fun listen(): Flow<CdnMetalistEvent>

    /** Live event times are epoch seconds, made relative to [streamStartTimeMs]. */
    fun setStreamParameters(streamStartTimeMs: Long, isLive: Boolean)
}
