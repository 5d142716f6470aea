package com.sky.core.player.sdk.liveactions

import com.sky.core.player.sdk.cvcue.CvCue

/**
 * Events emitted by [CdnMetalistServiceEmitter.listen] flow.
 */
internal sealed interface CdnMetalistEvent {
    /**
     * Successful response from CDN Metalist
     * @property liveEvents Live action cues built from the response's timeline events.
     * @property capInstructions Cap instructions from the response's global configs.
     */
    data class Success(val liveEvents: List<CvCue>, val capInstructions: Map<*, *>): CdnMetalistEvent

    /**
     * Error events from CDN Metalist.
     * @property error error type
     */
    data class Error(val error: CdnMetalistError): CdnMetalistEvent
}
