/*
 * Checks VideoUtils' time labels from milliseconds, including negative input, and the preview
 * video built from a title, an id and a URL.
 */
package com.cylara.composables.media

import org.junit.Assert.assertEquals
import org.junit.Test

class VideoUtilsTest {

    @Test
    fun timeLabelsShowHoursOnlyFromAnHourOn() {
        assertEquals("0:00", VideoUtils.humanReadableTime(0))
        // 65,999 ms is cut to 65 whole seconds, shown as 1:05, so part seconds are dropped, not
        // rounded.
        assertEquals("1:05", VideoUtils.humanReadableTime(65_999))
        assertEquals("59:59", VideoUtils.humanReadableTime(3_599_000))
        assertEquals("1:02:03", VideoUtils.humanReadableTime(3_723_000))
    }

    @Test
    fun anUnknownNegativeDurationShowsAsZero() {
        assertEquals("0:00", VideoUtils.humanReadableTime(-1))
        // The top-level formatTimeMs also shows the smallest Long as zero, so negatives are
        // clamped there too.
        assertEquals("0:00", formatTimeMs(Long.MIN_VALUE))
    }

    @Test
    fun previewVideoCarriesTitleIdAndStream() {
        val video = VideoUtils.buildVideo("Title", "42", "https://cdn.example/v.mp4")
        assertEquals("Title", video.headline)
        assertEquals("42", video.id)
        assertEquals("https://cdn.example/v.mp4", video.videoUrl)
    }
}
