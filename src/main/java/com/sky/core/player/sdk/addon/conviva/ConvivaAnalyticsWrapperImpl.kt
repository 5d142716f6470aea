/*
 * Wraps the Conviva SDK so that session, video and ad reporting runs on one background
 * HandlerThread started by createSession. Before that, every call runs inline on the caller's
 * thread. Ad analytics is built from whatever videoAnalytics exists when its block runs, so video
 * analytics must be initialised first. Playback events are held in a queue until the main playback
 * request is posted, then flushed behind it. While an ad is in progress, metrics go to both the ad
 * and the video analytics.
 */
package com.sky.core.player.sdk.addon.conviva

import android.content.Context
import android.os.Handler
import android.os.HandlerThread

import com.conviva.sdk.ConvivaAdAnalytics
import com.conviva.sdk.ConvivaAnalytics
import com.conviva.sdk.ConvivaExperienceAnalytics
import com.conviva.sdk.ConvivaSdkConstants
import com.conviva.sdk.ConvivaVideoAnalytics
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.DeviceContextImpl
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdPlayerType
import com.sky.core.player.addon.common.ads.AdType
import com.sky.core.player.sdk.addon.conviva.data.NativeConvivaKeys

import java.util.concurrent.ConcurrentLinkedQueue

import org.kodein.di.DI
import org.kodein.di.instance

class ConvivaAnalyticsWrapperImpl(
    private val configuration: ConvivaConfiguration,
    private val isDebug: Boolean,
    di: DI,
) : ConvivaAnalyticsWrapper {

    private val deviceContext: DeviceContext by di.instance()
    /**
     * Requires the injected DeviceContext to be a DeviceContextImpl; any other implementation
     * makes this cast throw.
     */
    private val context: Context
        get() = (deviceContext as DeviceContextImpl).context

    private var adAnalytics: ConvivaAdAnalytics? = null
    var videoAnalytics: ConvivaVideoAnalytics? = null
    /**
     * Set by adLoaded and adStarted, and cleared by adEnded, adBreakEnded and reportAdError;
     * reportMetric reads it on the handler thread.
     */
    private var adInProgress: Boolean = false
    private var handler: Handler? = null
    private var handlerThread: HandlerThread? = null
    /**
     * Holds events reported while playbackRequested is false. It is concurrent because callers may
     * add to it from any thread while postEventQueue drains it.
     */
    private val eventCalls: ConcurrentLinkedQueue<(() -> Unit)?> = ConcurrentLinkedQueue()
    /**
     * -1 means no bitrate has been reported yet; adStarted sends this value unchanged.
     */
    private var lastReportedBitrate: Int = -1
    private var playbackRequested: Boolean = false

    /**
     * When createSession has not yet created a handler, the block runs synchronously on the
     * calling thread.
     */
    private fun post(block: () -> Unit) {
        handler?.post(block) ?: block()
    }

    /**
     * The request block is posted first, then the sleep block, then the queued events. The handler
     * runs them in that FIFO order, so every queued event follows the request. The flag is set on
     * the calling thread, so later postEvent calls post directly instead of queuing.
     */
    private fun postPlaybackRequested(block: () -> Unit) {
        post(block)

        // We need to ensure that the playback requested event has been posted, before calls are
        // made, as at any given point, the Conviva "playbackRequested" event should occur first.
        handler?.post {
            // Sleep to ensure the playbackRequested event has been called.
            Thread.sleep(10)
        }

        playbackRequested = true
        postEventQueue()
    }

    private fun postEvent(block: () -> Unit) {
        // Any event calls prior to recording a playbackRequested call should be queued
        if (playbackRequested) post(block) else eventCalls.add(block)
    }

    /**
     * Each entry is posted, or run inline without a handler, and then removed. Null entries are
     * skipped but still removed, so the queue always ends empty.
     */
    private fun postEventQueue() {
        val iterator = eventCalls.iterator()
        while (iterator.hasNext()) {
            iterator.next()?.let {
                handler?.post { it() } ?: it()
            }
            iterator.remove()
        }
    }

    override fun createSession() {
        // Each call starts a new thread and replaces the previous handler reference.
        val ht = HandlerThread("ConvivaAnalyticsThread")
        ht.start()

        handler = Handler(ht.looper)
        handlerThread = ht

        // Debug builds also pass the gateway URL and debug log level; release builds pass only the
        // customer key.
        post {
            if (isDebug) {
                ConvivaAnalytics.init(
                    context,
                    configuration.customerKey,
                    mapOf(
                        "gatewayUrl" to configuration.gatewayUrl,
                        "logLevel" to ConvivaSdkConstants.LogLevel.DEBUG
                    ),
                )
            } else {
                ConvivaAnalytics.init(context, configuration.customerKey)
            }
        }
    }

    /**
     * Each no-argument update callback from the SDK posts playerMetricsProvider back onto the
     * handler thread. The String overload is ignored.
     */
    override fun initVideoAnalytics(playerMetricsProvider: () -> Any?) {
        post {
            videoAnalytics = ConvivaAnalytics.buildVideoAnalytics(context)?.apply {
                setCallback(object : ConvivaExperienceAnalytics.ICallback {
                    override fun update(s: String) {}
                    override fun update() {
                        post { playerMetricsProvider() }
                    }
                })
            }
        }
    }

    /**
     * Because posts run in order on one thread, this picks up the videoAnalytics built by an
     * earlier initVideoAnalytics. If called first, it passes null.
     */
    override fun initAdAnalytics() {
        post { adAnalytics = ConvivaAnalytics.buildAdAnalytics(context, videoAnalytics) }
    }

    override fun reportMainPlaybackRequest(initialContentInfo: Map<String, Any?>) {
        postPlaybackRequested {
            videoAnalytics?.reportPlaybackRequested(initialContentInfo)
        }
    }

    override fun reportMainPlaybackEnded() {
        post { videoAnalytics?.reportPlaybackEnded() }
    }

    /**
     * The releases are posted behind any pending blocks, and the thread quits once those have run;
     * the caller waits for that, so they cannot run after the next session's createSession.
     * Resetting the flag makes later events queue again until the next playback request.
     */
    override fun release() {
        post {
            adAnalytics?.release()
            videoAnalytics?.release()
            ConvivaAnalytics.release()
        }
        handlerThread?.quitSafely()
        handlerThread?.join()

        playbackRequested = false
    }

    override fun updateMetadata(contentInfo: Map<String, Any?>) =
        post { videoAnalytics?.setContentInfo(contentInfo) }

    override fun setPlayerInfo(playerInfo: Map<String, Any?>) =
        post { videoAnalytics?.setPlayerInfo(playerInfo) }

    override fun reportBitrateChanged(bitrateBps: Int) {
        lastReportedBitrate = bitrateBps // Used for ads
        reportMetric("Conviva.playback_bitrate", bitrateBps)
    }

    override fun reportDroppedFrames(droppedFrames: Int) =
        reportMetric("Conviva.playback_dropped_frames_count", droppedFrames)

    override fun reportPlayerState(playerState: String) =
        reportMetric("Conviva.playback_state", playerState)

    /**
     * The Long position is truncated with toInt, so values outside the Int range wrap.
     */
    override fun reportSeekStarted(position: Long) =
        reportMetric("Conviva.playback_seek_started", position.toInt())

    /**
     * The end position is not sent; the metric is reported with a null value.
     */
    override fun reportSeekEnded(position: Long) =
        reportMetric("Conviva.playback_seek_ended", null)

    override fun userWaitStarted() = postEvent {
        videoAnalytics?.reportPlaybackEvent(NativeConvivaKeys.USER_WAIT_STARTED)
    }

    override fun userWaitEnded() = postEvent {
        videoAnalytics?.reportPlaybackEvent(NativeConvivaKeys.USER_WAIT_ENDED)
    }

    override fun adBreakStarted(adBreakData: AdBreakData) = post {
        videoAnalytics?.reportAdBreakStarted(
            adBreakData.playerType.toConviva(),
            adBreakData.eventSource.type.toConviva()
        )
    }

    override fun adLoaded(adInfo: Map<String, Any?>) = post {
        adInProgress = true
        adAnalytics?.reportAdLoaded(adInfo)
    }

    /**
     * Reports loaded again before started, then replays the playing state and the last content
     * bitrate. For example, after reportBitrateChanged(3000000) the ad receives 3000000; with no
     * bitrate reported, it receives -1.
     */
    override fun adStarted(adInfo: Map<String, Any?>?) = post {
        adInProgress = true
        adAnalytics?.apply {
            reportAdLoaded(adInfo)
            reportAdStarted(adInfo)
            reportAdMetric("Conviva.playback_state", NativeConvivaKeys.PLAYER_STATE_PLAYING)
            reportAdMetric("Conviva.playback_bitrate", lastReportedBitrate)
        }
    }

    override fun adEnded() = post {
        adAnalytics?.reportAdEnded()
        adInProgress = false
    }

    override fun adBreakEnded(adBreakData: AdBreakData) = post {
        videoAnalytics?.reportAdBreakEnded()
        adInProgress = false
    }

    override fun reportPlaybackError(errorMessage: String, isFatal: Boolean) {
        post {
            videoAnalytics?.reportPlaybackError(
                errorMessage,
                if (isFatal) ConvivaSdkConstants.ErrorSeverity.FATAL else ConvivaSdkConstants.ErrorSeverity.WARNING // No ERROR available in Conviva (ie: WARNING)
            )
        }
    }

    override fun reportAdError(
        errorToReport: String,
        adData: Map<String, Any?>
    ) = post {
        adAnalytics?.reportAdFailed(errorToReport, adData)
        adInProgress = false
    }

    /**
     * During an ad, a metric such as a bitrate change reaches both objects; otherwise it reaches
     * only the video analytics.
     */
    override fun reportMetric(key: String, value: Any?) = post {
        if (adInProgress) adAnalytics?.reportAdMetric(key, value)
        videoAnalytics?.reportPlaybackMetric(key, value)
    }

    /**
     * Routed through postEvent, so it is queued until the main playback request is posted.
     */
    override fun reportPlaybackEvent(eventName: String, attributes: Map<String, Any?>) = postEvent {
        videoAnalytics?.reportPlaybackEvent(eventName, attributes)
    }


    override fun reportAdPlaybackEvent(eventName: String, attributes: Map<String, Any?>) =
        postEvent {
            adAnalytics?.reportPlaybackEvent(eventName, attributes)
        }


    /**
     * Each when covers every enum value, so adding a value to AdPlayerType or AdType breaks
     * compilation until it is mapped here.
     */
    companion object {
        private fun AdPlayerType.toConviva() = when (this) {
            AdPlayerType.Main -> ConvivaSdkConstants.AdPlayer.CONTENT
            AdPlayerType.Separate -> ConvivaSdkConstants.AdPlayer.SEPARATE
        }

        private fun AdType.toConviva() = when (this) {
            AdType.SSAI -> ConvivaSdkConstants.AdType.SERVER_SIDE
            AdType.CSAI -> ConvivaSdkConstants.AdType.CLIENT_SIDE
        }
    }
}
