/*
 * Holds one unchangeable snapshot of the media player for the rekotlin store: its status, seeking,
 * timing, size, playlist URLs, audio and caption tracks, playback counters and program-date-time
 * ranges.
 */
package com.solroria.main.redux.state

import com.solroria.adinsertion.PlayerStatus
import com.solroria.adinsertion.SeekingReason
import com.solroria.adinsertion.exoplayer.model.SeekableRange
import com.solroria.adinsertion.models.MediaOption
import com.solroria.common.time.ReTime
import com.solroria.main.parser.PdtTimeRanges
import org.rekotlin.StateType

/**
 * Every field has a default, so PlayerState() describes a player that is not yet initialized. All
 * fields are vals, so a change means building a new instance, usually with copy(), and data-class
 * equality compares every field. isLive starts true, and pdtTimeRanges may be null but starts as
 * an empty list.
 */
data class PlayerState(
    val status: PlayerStatus = PlayerStatus.UNINITIALIZED,
    val seekingReason: SeekingReason = SeekingReason.USER_INITIATED,
    val playWhenReady: Boolean = false,
    val seeking: Boolean = false,
    val seekableRange: SeekableRange = SeekableRange(0f, 0f),
    val fullscreen: Boolean = false,
    val currentTime: ReTime = ReTime.ZERO_TIME,
    val duration: ReTime = ReTime.ZERO_TIME,
    val absTime: Long = 0,
    val height: Int = 0,
    val width: Int = 0,
    val masterPlaylistUrl: String? = null,
    val mediaPlaylistUrl: String? = null,
    val activeAudioLanguage: MediaOption? = null,
    val availableAudioLanguages: List<MediaOption> = listOf(),
    val activeClosedCaptionLanguage: MediaOption? = null,
    val availableClosedCaptionLanguages: List<MediaOption> = listOf(),
    val droppedFrames: Int = 0,
    val isLive: Boolean = true,
    val framerate: Float = 0f,
    val stallCount: Int = 0,
    val bufferCount: Int = 0,
    val volume: Float = 0F,
    val muted: Boolean = false,
    val buffer: Long = 0,
    val buffering: Boolean = false,
    val startupTime: Long = 0L,
    val shouldRestart: Boolean = false,
    val pdtTimeRanges: List<PdtTimeRanges>? = ArrayList<PdtTimeRanges>(),
    val pdtStartTime: ReTime = ReTime.ZERO_TIME
) : StateType
