/*
 * Turns video engine events into calls on VideoDebugEventListener. At construction it subscribes
 * one handler per engine event type on the builder. Each handler turns its event into a listener
 * call, mapping engine track types and player states onto the SDK's own values along the way.
 * Every call goes through notifyListeners, which delivers it to all registered listeners and keeps
 * it as the latest event under a string key. Registering a listener replays those stored calls, so
 * a listener added late still learns the current state.
 */
package com.sky.core.player.sdk.debug

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import com.comcast.helio.api.HelioVideoEngineBuilder
import com.comcast.helio.api.player.MemoryLimiterInPlaceException
import com.comcast.helio.api.player.MemoryLimiterRestoredException
import com.comcast.helio.subscription.AllocationEvent
import com.comcast.helio.subscription.BitrateChangedEvent
import com.comcast.helio.subscription.BufferHealthChangedEvent
import com.comcast.helio.subscription.DrmInfoEvent
import com.comcast.helio.subscription.DroppedFramesEvent
import com.comcast.helio.subscription.DurationChangedEvent
import com.comcast.helio.subscription.EstimatedBandwidthChangedEvent
import com.comcast.helio.subscription.PlayStateChangedEvent
import com.comcast.helio.subscription.PlaybackSpeedChangedEvent
import com.comcast.helio.subscription.PlayerState
import com.comcast.helio.subscription.SurfaceSizeChangedEvent
import com.comcast.helio.subscription.TracksChangedEvent
import com.comcast.helio.subscription.VideoFramesPerSecondChangedEvent
import com.comcast.helio.subscription.VideoSizeChangedEvent
import com.comcast.helio.subscription.WarningEvent
import com.comcast.helio.track.toFormatMap

internal class VideoDebugEventProviderImpl(
    videoEngineBuilder: HelioVideoEngineBuilder
) : VideoDebugEventProvider {
    /**
     * The list allows duplicates, so a listener registered twice receives each event twice.
     */
    private val videoDebugEventListeners = mutableListOf<VideoDebugEventListener>()
    /**
     * Acts as a replay cache: it maps an event key to the latest listener call made for it. A new
     * call under the same key replaces the old one, while distinct keys accumulate.
     */
    private val lastEvents =
        mutableMapOf<String, VideoDebugEventListener.() -> Unit>()

    /**
     * Subscriptions go onto the builder at construction, so only engines built from this builder
     * afterwards feed this provider.
     */
    init {
        videoEngineBuilder.addEventSubscription(BitrateChangedEvent::class.java, this::handleBitrateChangedEvent)
        videoEngineBuilder.addEventSubscription(EstimatedBandwidthChangedEvent::class.java, this::handleBandwidthChangedEvent)
        videoEngineBuilder.addEventSubscription(DrmInfoEvent::class.java, this::handleDrmInfoChangedEvent)
        videoEngineBuilder.addEventSubscription(DroppedFramesEvent::class.java, this::handleDroppedFramesEvent)
        videoEngineBuilder.addEventSubscription(DurationChangedEvent::class.java, this::handleDurationChangedEvent)
        videoEngineBuilder.addEventSubscription(VideoFramesPerSecondChangedEvent::class.java, this::handleVideoFramesPerSecondChangedEvent)
        videoEngineBuilder.addEventSubscription(AllocationEvent::class.java, this::handleAllocationEvent)
        videoEngineBuilder.addEventSubscription(PlayStateChangedEvent::class.java, this::handlePlayStateChangedEvent)
        videoEngineBuilder.addEventSubscription(SurfaceSizeChangedEvent::class.java, this::handleSurfaceSizeChangedEvent)
        videoEngineBuilder.addEventSubscription(TracksChangedEvent::class.java, this::handleTracksChangedEvent)
        videoEngineBuilder.addEventSubscription(VideoSizeChangedEvent::class.java, this::handleVideoSizeChangedEvent)
        videoEngineBuilder.addEventSubscription(WarningEvent::class.java, this::handleWarningEvent)
        videoEngineBuilder.addEventSubscription(PlaybackSpeedChangedEvent::class.java, this::handlePlaybackSpeedChangedEvent)
        videoEngineBuilder.addEventSubscription(BufferHealthChangedEvent::class.java, this::handleBufferHealthChangedEvent)
    }

    /**
     * The listener is added first and then receives every cached call. Calls replay in key
     * insertion order, because a later value under an existing key keeps that key's original
     * position.
     */
    override fun registerVideoDebugEventListener(listener: VideoDebugEventListener) {
        videoDebugEventListeners.add(listener)
        lastEvents.values.forEach {
            it(listener)
        }
    }

    /**
     * Only the listener is removed. The cached events stay and are replayed to later
     * registrations.
     */
    override fun unregisterVideoDebugEventListener(listener: VideoDebugEventListener) {
        videoDebugEventListeners.remove(listener)
    }

    private fun handleAllocationEvent(debugEvent: AllocationEvent) {
        notifyListeners(debugEvent.javaClass.simpleName) {
            onAllocationChanged(
                debugEvent.allocated,
                debugEvent.released,
                debugEvent.reserved,
                debugEvent.target,
                debugEvent.allowedRespace
            )
        }
    }

    private fun handleBandwidthChangedEvent(event: EstimatedBandwidthChangedEvent) {
        notifyListeners(event.javaClass.simpleName) {
            onEstimatedBandwidthChanged(event.estimatedBandwidth)
        }
    }

    /**
     * Maps the media3 track type to 0 for video or 1 for audio and ignores text and other tracks.
     * The key carries that number, as in "BitrateChangedEvent-0", so video and audio bitrates are
     * cached separately.
     */
    private fun handleBitrateChangedEvent(event: BitrateChangedEvent) {
        val trackType = when (event.trackType) {
            C.TRACK_TYPE_VIDEO -> 0
            C.TRACK_TYPE_AUDIO -> 1
            else -> null
        }
        trackType?.let {
            notifyListeners(BitrateChangedEvent::class.java.simpleName + "-" + trackType) {
                onTrackBitrateChanged(trackType, event.bitrate)
            }
        }
    }

    private fun handleBufferHealthChangedEvent(event: BufferHealthChangedEvent) {
        notifyListeners(event.javaClass.simpleName) {
            onBufferHealthChanged(event.bufferedMs, event.targetMs, event.bufferTotal)
        }
    }

    private fun handleDrmInfoChangedEvent(event: DrmInfoEvent) {
    }

    private fun handleDroppedFramesEvent(event: DroppedFramesEvent) {
        notifyListeners(event.javaClass.simpleName) {
            onVideoFramesDroppedChanged(event.droppedFrames)
        }
    }

    private fun handleDurationChangedEvent(event: DurationChangedEvent) {
        notifyListeners(event.javaClass.simpleName) {
            onVideoDurationChanged(event.duration)
        }
    }

    /**
     * IDLE becomes STOPPED, BUFFERING becomes REBUFFERING and ENDED becomes FINISHED. READY
     * becomes PLAYING when playWhenReady is true and PAUSED when it is false. The when lists every
     * engine state, so it needs no else branch.
     */
    private fun handlePlayStateChangedEvent(event: PlayStateChangedEvent) {
        val playerState = when(event.newPlaybackState) {
            PlayerState.IDLE -> com.sky.core.player.sdk.common.PlayerState.STOPPED
            PlayerState.BUFFERING -> com.sky.core.player.sdk.common.PlayerState.REBUFFERING
            PlayerState.READY -> {
                if (event.playWhenReady) {
                    com.sky.core.player.sdk.common.PlayerState.PLAYING
                } else {
                    com.sky.core.player.sdk.common.PlayerState.PAUSED
                }
            }
            PlayerState.ENDED -> com.sky.core.player.sdk.common.PlayerState.FINISHED
        }
        // The key is fixed, so only the most recent state is cached for replay.
        notifyListeners(PlayStateChangedEvent::class.java.simpleName) {
            onPlayerStateChanged(playerState)
        }
    }

    private fun handlePlaybackSpeedChangedEvent(event: PlaybackSpeedChangedEvent) {
        notifyListeners(event.javaClass.simpleName) {
            onPlaybackSpeedChanged(event.playbackSpeed)
        }
    }

    private fun handleSurfaceSizeChangedEvent(event: SurfaceSizeChangedEvent) {
        notifyListeners(event.javaClass.simpleName) {
            onSurfaceSizeChanged(event.width, event.height)
        }
    }

    /**
     * Walks every track of every group and reports only the selected ones whose format maps to
     * video or audio. Other tracks produce no call.
     */
    private fun handleTracksChangedEvent(event: TracksChangedEvent) {
        event.tracks.groups.forEach { group ->
            (0 until group.length).forEach { trackIndex ->
                if (group.isTrackSelected(trackIndex)) {
                    val trackFormat = group.getTrackFormat(trackIndex)
                    when(val type = trackFormat.toTrackType()) {
                        // video
                        0 -> {
                            // The key includes the format's full string, so each distinct selected
                            // format keeps its own cache entry. A new listener therefore gets one
                            // replay per format seen.
                            notifyListeners(TracksChangedEvent::class.java.simpleName + "-" + trackFormat) {
                                onTrackSelectionChanged(
                                    type, trackFormat.codecs.orEmpty(), trackFormat.toString(), true,
                                    trackFormat.toFormatMap()
                                )
                            }
                        }
                        // audio
                        1 -> {
                            notifyListeners(TracksChangedEvent::class.java.simpleName + "-" + trackFormat) {
                                onTrackSelectionChanged(
                                    type, trackFormat.codecs.orEmpty(), trackFormat.toString(), true,
                                    trackFormat.toFormatMap()
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    private fun handleVideoFramesPerSecondChangedEvent(event: VideoFramesPerSecondChangedEvent) {
        notifyListeners(event.javaClass.simpleName) {
            onVideoFramesPerSecondChanged(event.videoFramesPerSecond)
        }
    }

    private fun handleVideoSizeChangedEvent(event: VideoSizeChangedEvent) {
        notifyListeners(event.javaClass.simpleName) {
            onVideoSizeChanged(event.width, event.height, event.pixelWidthHeightRatio)
        }
    }

    /**
     * Only memory limiter warnings are forwarded, and every other cause is ignored. The in-place
     * and restored causes are different classes and so use different keys. A new listener may
     * therefore get both replayed, in the order their keys were first stored.
     */
    private fun handleWarningEvent(event: WarningEvent) {
        when(val cause = event.cause) {
            is MemoryLimiterInPlaceException -> {
                notifyListeners(cause.javaClass.simpleName) {
                    onMemoryLimiterChanged(true, cause.usedMemoryInBytes, cause.memoryLimitInBytes)
                }
            }
            is MemoryLimiterRestoredException -> {
                notifyListeners(cause.javaClass.simpleName) {
                    onMemoryLimiterChanged(false, cause.usedMemoryInBytes, cause.memoryLimitInBytes)
                }
            }
        }
    }

    /**
     * Runs the call on each current listener, then stores it so that later registrations can
     * replay it. The lambda captures the event values, so a replay repeats exactly what was last
     * sent.
     */
    private fun notifyListeners(eventId: String, debugEvent: VideoDebugEventListener.() -> Unit) {
        videoDebugEventListeners.forEach(debugEvent)
        lastEvents[eventId] = debugEvent
    }

    // 0 for video, 1 for audio, null otherwise
    private fun Format.toTrackType(): Int? {
        // The type comes from the sample MIME type, or the container MIME type when the sample
        // one is missing. For example, "video/avc" gives 0 and "audio/mp4a-latm" gives 1. A format
        // without either MIME type gives null and is skipped by the caller.
        val mimeType = sampleMimeType ?: containerMimeType ?: return null
        val trackType = when {
            MimeTypes.isVideo(mimeType) -> 0
            MimeTypes.isAudio(mimeType) -> 1
            else -> return null
        }
        return trackType
    }

    /**
     * Cap changes arrive through the provider interface rather than from engine events. Each cap
     * kind uses one fixed key, so only its latest values are kept for replay.
     */
    override fun onMaxVideoBitrateCapChanged(usedCap: Int?, appliedCap: Int?) {
        notifyListeners("MaxVideoBitrateCapChange") {
            onMaxVideoBitrateCapChanged(usedCap, appliedCap)
        }
    }

    override fun onMaxVideoResolutionCapChanged(usedCap: Int?, appliedCap: Int) {
        notifyListeners("MaxVideoResolutionCapChange") {
            onMaxVideoResolutionCapChanged(usedCap, appliedCap)
        }
    }

    /**
     * The non-null appliedCap is passed into the listener's nullable parameter.
     */
    override fun onMinVideoBitrateCapChanged(appliedCap: Int) {
        notifyListeners("MinVideoBitrateCapChange") {
            onMinVideoBitrateCapChanged(appliedCap)
        }
    }

    override fun onMinVideoResolutionCapChanged(usedCap: Int?, appliedCap: Int) {
        notifyListeners("MinVideoResolutionCapChange") {
            onMinVideoResolutionCapChanged(usedCap, appliedCap)
        }
    }
}
