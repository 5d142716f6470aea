/*
 * Suspending queries for playback position, buffered position, duration and total buffer, each
 * returned as a ReTime.
 */
package com.solroria.common.time

interface CurrentTimelineInfo {

    suspend fun currentPosition(): ReTime

    suspend fun bufferedPosition(): ReTime
    suspend fun duration(): ReTime

    suspend fun totalBuffer(): ReTime

}
