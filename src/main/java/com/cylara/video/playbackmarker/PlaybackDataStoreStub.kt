/*
 * Store whose data emits the default PlaybackState once and whose updateData ignores its
 * transform, returning the default state unchanged.
 */
package com.cylara.video.playbackmarker

import com.cylara.video.datastore.PlaybackState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class PlaybackDataStoreStub {
    val data: Flow<PlaybackState> = flowOf(PlaybackState.getDefaultInstance())
    suspend fun updateData(transform: (t: PlaybackState) -> PlaybackState): PlaybackState {
        return PlaybackState.getDefaultInstance()
    }
}
