// Stand-in for the IAB Open Measurement SDK (outside library, not served): the media events of
// a video ad session, recorded on their session in order.
package com.iab.omid.library.nbcuni1.adsession.media

import com.iab.omid.library.nbcuni1.adsession.AdSession

enum class Position { PREROLL, MIDROLL, POSTROLL, STANDALONE }
enum class PlayerState { MINIMIZED, COLLAPSED, NORMAL, EXPANDED, FULLSCREEN }

class VastProperties private constructor(val isSkippable: Boolean, val skipOffset: Long?, val isAutoPlay: Boolean, val position: Position?) {
    companion object {
        @JvmStatic fun createVastPropertiesForSkippableMedia(skipOffset: Long, isAutoPlay: Boolean, position: Position?) =
            VastProperties(true, skipOffset, isAutoPlay, position)

        @JvmStatic fun createVastPropertiesForNonSkippableMedia(isAutoPlay: Boolean, position: Position?) =
            VastProperties(false, null, isAutoPlay, position)
    }
}

class MediaEvents private constructor(private val session: AdSession) {
    /**
     * Nothing checks duration or volume here; the measurement SDK rejects a duration of zero or
     * less and a volume outside 0 to 1.
     */
    fun start(duration: Float, mediaPlayerVolume: Float) = log("start:$duration:$mediaPlayerVolume")
    fun firstQuartile() = log("firstQuartile")
    fun midpoint() = log("midpoint")
    fun thirdQuartile() = log("thirdQuartile")
    fun complete() = log("complete")
    fun pause() = log("pause")
    fun resume() = log("resume")
    fun skipped() = log("skipped")
    fun bufferStart() = log("bufferStart")
    fun bufferFinish() = log("bufferFinish")
    fun volumeChange(mediaPlayerVolume: Float) = log("volumeChange:$mediaPlayerVolume")
    fun playerStateChange(playerState: PlayerState) = log("playerStateChange:$playerState")

    private fun log(event: String) = session.record(event)

    companion object {
        @JvmStatic fun createMediaEvents(session: AdSession) = MediaEvents(session)
    }
}
