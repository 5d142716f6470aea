/*
 * The event messages OcellusAddon sends for user-input waits, pauses, buffering, seeks, track and
 * bitrate changes, the playhead ticker, the end of content and ads.
 */
package com.sky.core.player.sdk.addon.ocellus

import com.nbcuni.ocellussdk.messages.ocellus.events.v1.AdEnded
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.AdError
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.AdSkipped
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.AudioTrackChanged
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.BitrateChanged
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.Paused
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.PlayerPosition
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.RebufferingEnded
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.RebufferingStarted
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.SeekEnded
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.SessionEnded
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.TextTrackChanged
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.UserInputWait
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.EventType
import com.sky.core.player.addon.common.data.track.CommonAudioTrackMetadata
import com.sky.core.player.addon.common.data.track.CommonTextTrackMetadata
import com.sky.core.player.sdk.addon.ocellus.data.OcellusMetadata

/**
 * Sent while playback waits on the user; userInputNotWaitingEvent sends the same message with
 * waiting false.
 */
internal fun waitingForUserInputEvent() = EventType(UserInputWait(waiting = true))

internal fun userInputNotWaitingEvent() = EventType(UserInputWait(waiting = false))

/**
 * The reason text is fixed, so every end after finished content reports the same string.
 */
internal fun sessionEndAfterContentFinishedEvent() = EventType(SessionEnded("content finished"))

/**
 * Paused, RebufferingEnded, AdEnded, AdSkipped and AdError are passed without arguments, so each
 * of these events carries no data of its own.
 */
internal fun nativePlayerWillPauseEvent() = EventType(Paused)

/**
 * The position is already unsigned, so the caller must convert it; unlike the seek and bitrate
 * builders, nothing is clamped here.
 */
internal fun nativePlayerIsBufferingEvent(position: ULong) = EventType(RebufferingStarted(position))

internal fun rebufferingEndEvent() = EventType(RebufferingEnded)

/** A negative position (before the start) is sent as 0. */
internal fun nativePlayerDidSeekEvent(positionInMs: Long) = EventType(SeekEnded(positionInMs.coerceAtLeast(0).toULong()))

/**
 * Language and name are passed through unchanged.
 */
internal fun audioTrackEvent(audioTrack: CommonAudioTrackMetadata) =
    EventType(AudioTrackChanged(audioTrack.language, audioTrack.name))

/**
 * Only the format is converted, through toOcellusTextType; the language is sent as it stands.
 */
internal fun textTrackEvent(textTrack: CommonTextTrackMetadata) =
    EventType(TextTrackChanged(textTrack.language, textTrack.format.toOcellusTextType()))

/** The addon's current playhead, or 0 before the first one. */
internal fun playerPositionEvent(addon: OcellusAddon) =
    EventType(PlayerPosition(((addon.metadata as? OcellusMetadata)?.currentPositionMs ?: 0L).coerceAtLeast(0).toULong()))

/**
 * A negative bitrate is clamped before the unsigned conversion, so -1 is sent as 0 rather than
 * wrapping to a huge unsigned value.
 */
internal fun bitrateChangedEvent(bitrate: Int) = EventType(BitrateChanged(bitrate.coerceAtLeast(0).toULong()))

internal fun adEndedEvent() = EventType(AdEnded)

internal fun adSkippedEvent() = EventType(AdSkipped)

/**
 * Reports a failed ad without any detail of the error.
 */
internal fun adErrorEvent() = EventType(AdError)
