package com.cylara.composables.media

import com.cylara.model.structures.Video
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Helpers of the vertical video screens: time labels for the seek bar and sample videos for
 * previews.
 */
object VideoUtils {

    /**
     * Milliseconds as a clock label: "m:ss" under an hour, "h:mm:ss" from an hour on. Negative
     * values (an unknown duration) show as 0:00.
     */
    fun humanReadableTime(timeMs: Long): String {
        val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(timeMs.coerceAtLeast(0L))
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%d:%02d", minutes, seconds)
        }
    }

    /**
     * A video with only a headline, an id and the stream to play, as a preview needs it.
     */
    fun buildVideo(title: String, videoId: String, streamUrls: String): Video =
        Video().apply {
            headline = title
            id = videoId
            videoUrl = streamUrls
        }
}

/**
 * The seek bar's spoken time, the same label it shows.
 */
internal fun formatTimeMs(timeMs: Long): String = VideoUtils.humanReadableTime(timeMs)
