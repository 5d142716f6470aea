/*
 * Records the audio and subtitle track, volume, mute and CDN state before a session retry and
 * reapplies them to a SessionController on the main thread afterwards.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.TextTrackMetaData
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.util.ThreadScope

internal data class SessionRetryCache(
    var selectedAudio: Int? = null,
    var selectedSubtitle: TextTrackMetaData? = null,
    var selectedVolume: Float? = null,
    var muteOn: Boolean? = null,
    var currentCdn: String? = null
) {

    private companion object {
        val TAG = SessionRetryCache::class.java.simpleName
    }

    fun applyTracks(
        threadScope: ThreadScope,
        audioTracks: List<AudioTrackMetaData>,
        subtitleTracks: List<TextTrackMetaData>,
        sessionController: SessionController
    ) {
        threadScope.postInMainThreadIfNeeded {
            CvLog.d(TAG, "[${hashCode()}] Restore selected tracks after retry. Audio: $selectedAudio, Sub: $selectedSubtitle")
            // The stored audio value is compared as a Long against each track's bitrate and id, and the index of the first match is used; for example, 2 against tracks with ids
            // 5 and 2 gives index 1. With no match, the stored value is passed through unchanged.
            val newId = audioTracks
                .indexOfFirst { selectedAudio?.toLong() in listOf(it.bitrate.toLong(), it.id.toLong()) }
                .takeIf { it >= 0 } ?: selectedAudio
            newId?.let { sessionController.selectAudio(it) }

            // Subtitles match on both id and name; with no match (-1) no subtitle is selected.
            subtitleTracks.indexOfFirst {
                it.id == selectedSubtitle?.id && it.name == selectedSubtitle?.name
            }.takeIf { it >= 0 }?.let { sessionController.selectSubtitle(it) }

        }
    }

    fun applyVolume(threadScope: ThreadScope, sessionController: SessionController) {
        threadScope.postInMainThreadIfNeeded {
            CvLog.d("Restore volume after retry. Volume: $selectedVolume, mute: $muteOn")
            // Null fields are skipped, so only values recorded before the retry are restored.
            selectedVolume?.let { sessionController.setVolume(it) }
            muteOn?.let { sessionController.mute(it) }
        }
    }
}
