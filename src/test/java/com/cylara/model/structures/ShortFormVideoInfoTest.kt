/*
 * Builds one VideoInfo.ShortForm with every field set and converts it with toNBCVideoInfo. The
 * tests check that the player and analytics fields come across unchanged and that a playlist group
 * set by copy is kept. They also check that a video is marked live from its duration.
 */
package com.cylara.model.structures

import com.cylara.analytics.VideoInitiate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The vertical player's short form handed to the players and analytics as an NBCVideoInfo. */
class ShortFormVideoInfoTest {
    /**
     * Only the duration varies between tests; srtUrl and pubDate are null, and playlistGroup keeps
     * its default.
     */
    private fun shortForm(duration: String?) = VideoInfo.ShortForm(
        freewheelSection = "news_vertical", playlistPosition = 2, initiate = VideoInitiate.CONTINUOUS,
        continuousStreams = 3, adobeMap = mapOf("a.media.show" to "news"), nielsen = hashMapOf("segA" to "x"),
        comscore = hashMapOf(), mparticle = hashMapOf("video length" to "30"), id = "v1", title = "Title",
        externalId = "mpx1", videoDuration = duration, isLive = false, fileName = "clip.mp4",
        contentSrc = "https://video.example/v1.m3u8", thumbnail = "https://img.example/v1.jpg", srtUrl = null,
        vttUrl = "https://video.example/v1.vtt", url = "https://news.example/v1", summary = "s",
        targetingMap = mapOf("k" to "v"), searchTerm = "storm", pubDate = null,
    )

    @Test
    fun keepsWhatPlayersAndAnalyticsRead() {
        val info = shortForm("00:00:30").toNBCVideoInfo()

        assertEquals("v1", info.id)
        assertEquals("Title", info.title)
        assertEquals("mpx1", info.externalId)
        assertEquals("https://video.example/v1.m3u8", info.contentSrc)
        assertEquals("https://video.example/v1.vtt", info.vttUrl)
        assertEquals(mapOf("k" to "v"), info.targetingMap)
        // The mparticle map's entries come through under the same keys.
        assertEquals("30", info.mparticle["video length"])
        assertEquals(mapOf("a.media.show" to "news"), info.adobeMap)
        assertEquals("news_vertical", info.freewheelSection)
        assertEquals(2, info.playlistPosition)
        assertEquals(VideoInitiate.CONTINUOUS, info.initiate)
        assertEquals(3, info.continuousStreams)
        assertEquals("storm", info.searchTerm)
        // A clock-style duration with isLive false gives a video that is not live.
        assertFalse(info.isLive)
    }

    @Test
    fun keepsThePlaylistGroupForTheVideoPage() {
        assertEquals("noticias", shortForm("00:00:30").copy(playlistGroup = "noticias").toNBCVideoInfo().playlistGroup)
    }

    @Test
    fun liveDurationMakesALiveVideo() {
        // The duration "live" makes the result live even though the short form's isLive is false.
        assertEquals(true, shortForm("live").toNBCVideoInfo().isLive)
    }
}
