/*
 * Saves, reads and resets per-media playback positions kept in the markers map of a PlaybackState
 * from the Context's playback store. setMarker writes through updateData, while markerFlow and
 * getMarker read through data, and getMarker falls back to a zero marker. resetMarker runs
 * setMarker on a shared background scope so callers need not suspend. resetPersistedMarkers
 * decides whether a saved position is close enough to the end to restart.
 */
package com.cylara.video.playbackmarker

import android.content.Context

import com.cylara.instrumentation.NBCLog
import com.cylara.video.datastore.PlaybackMarker
import com.cylara.video.datastore.PlaybackState

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

object PlaybackMarkerManager {

    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        NBCLog.e("PlaybackMarkerManager", "Coroutine exception: ${exception.localizedMessage}", exception)
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later resetMarker calls
     * still run; their failures reach the handler above and are logged.
     */
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob() + coroutineExceptionHandler)

    /**
     * Set or replace a marker for the supplied [mediaId] string.
     * @param context Project app context.
     * @param mediaId id of the media item associated with the playback position
     * @param time playback position in seconds.
     */
    suspend fun setMarker(context: Context, mediaId: String, time: Double) {
        // putMarkers overwrites any existing entry for mediaId, and lastUpdated takes wall-clock
        // milliseconds.
        context.playbackStateDataStore.updateData { data ->
            val new = PlaybackMarker.newBuilder()
                .setTime(time)
                .setLastUpdated(System.currentTimeMillis())
                .build() as PlaybackMarker
            // The hand-kept message classes are raw types, so the builder and results are cast.
            (data.toBuilder() as PlaybackState.Builder).putMarkers(mediaId, new).build() as PlaybackState
        }
    }

    /**
     * Emits the stored marker for the supplied [mediaId], or null if there is none.
     */
    fun markerFlow(context: Context, mediaId: String): Flow<PlaybackMarker?> {
        return context.playbackStateDataStore.data
            .map { playbackState ->
                playbackState.markersMap[mediaId] as PlaybackMarker?
            }
    }

    /**
     * Retrieves the stored marker for the supplied [mediaId] string.
     * If no marker existed for the supplied string, it will return a marker with current time at 0.
     * @param context Project app context.
     * @param mediaId id of the media item associated with the playback position
     * @return a marker, always doesn't return null
     */
    suspend fun getMarker(context: Context, mediaId: String): PlaybackMarker {
        // Takes only the first emission, so this reads a snapshot; an empty flow and a missing key
        // both yield the zero marker.
        return markerFlow(context, mediaId).firstOrNull()
            ?: PlaybackMarker.newBuilder()
                .setTime(0.00)
                .setLastUpdated(0)
                .build() as PlaybackMarker
    }

    /**
     * Resets the stored marker for the supplied [mediaId] in the background.
     * @param context Project app context.
     * @param mediaId id of the media item associated with the playback position
     */
    fun resetMarker(context: Context, mediaId: String) {
        // Returns before the write finishes, so a getMarker called right after may still see the
        // old position.
        scope.launch {
            setMarker(context, mediaId, 0.0)
        }
    }

    /**
     * If the saved position is greater than 95% of the duration, always want to restart playback
     * Otherwise, leave the saved position alone
     */
    fun resetPersistedMarkers(videoLength: Long, savedPos: Long): Boolean {
        // this function determines whether the user canceled the video close to the end
        // we want to start the video over vs starting at the end
        val endOfVideo = videoLength * 0.95
        // Example: videoLength 1000 gives endOfVideo 950.0, so savedPos 950 returns true and 949
        // returns false; both arguments only need the same unit.
        return savedPos >= endOfVideo
    }
}
