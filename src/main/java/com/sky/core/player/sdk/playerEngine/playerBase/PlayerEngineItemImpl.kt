/*
 * Holds extension helpers: null-safe ad-break checks, the split of playback exceptions into fatal
 * and recoverable kinds, the mapping from SDK text-track formats to the Helio enum, and parsing of
 * transport names into OVP.Transport.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import android.media.MediaCodec
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.video.MediaCodecVideoDecoderException
import com.comcast.helio.api.player.NotEnoughMemoryException
import com.comcast.helio.player.error.MainContentStalledException
import com.comcast.helio.track.TextTrackFormatType
import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdPositionType
import com.sky.core.player.addon.common.ads.AdStatus
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.exception.BufferingTimeoutException
import com.sky.core.player.sdk.exception.TestPlaybackException
import com.sky.core.player.sdk.exception.isOrContainsException
import com.sky.core.player.sdk.exception.messageFor

/**
 * Returns true as soon as one ad in the break has Watched status. A null break, null ads or an
 * empty ad list give false.
 */
fun AdBreakData?.isWatched(): Boolean {
    this?.ads?.let { ads ->
        if (ads.isNotEmpty()) {
            val watchedAds = ads.find { it.status == AdStatus.Watched }
            if (watchedAds != null) {
                return true
            }
        }
    }
    return false
}

/**
 * A null break, a null position or any non-PreRoll type give false.
 */
fun AdBreakData?.isPreRoll() = this?.positionWithinStream?.type == AdPositionType.PreRoll

/**
 * Returns true if the error represents a fatal error.
 */
private fun Exception.isFatal(): Boolean = when {
    // Branches are checked in order, and a match anywhere in the exception or its causes counts. A
    // video decoder exception is fatal only when its message contains "Decoder failed:"; otherwise
    // it falls through to the later checks.
    isOrContainsException(MediaCodecVideoDecoderException::class.java) &&
            messageFor(MediaCodecVideoDecoderException::class.java).contains("Decoder failed:") -> true

    isOrContainsException(DrmSession.DrmSessionException::class.java) -> true
    isOrContainsException(MediaCodec.CryptoException::class.java) -> true
    // The unknown-transport errors thrown by MediaFactory are of this type, so they count as
    // fatal.
    isOrContainsException(IllegalArgumentException::class.java) -> true
    isOrContainsException(IllegalStateException::class.java) -> true
    isOrContainsException(MainContentStalledException::class.java) -> true
    isOrContainsException(BufferingTimeoutException::class.java) -> true
    isOrContainsException(TestPlaybackException::class.java) -> true
    isOrContainsException(NotEnoughMemoryException::class.java) -> true
    else -> false
}

/**
 * Only BehindLiveWindowException, which the fatal list does not include, counts as recoverable.
 */
private fun Exception.isRecoverable(): Boolean =
    isOrContainsException(BehindLiveWindowException::class.java)

/**
 * WEBVTT, CEA and HYBRID map one to one; null or any other value gives null.
 */
private fun com.sky.core.player.sdk.common.TextTrackFormatType?.toHelioTextTrackFormatType(): TextTrackFormatType? {
    return when (this) {
        com.sky.core.player.sdk.common.TextTrackFormatType.WEBVTT -> TextTrackFormatType.WebVTT
        com.sky.core.player.sdk.common.TextTrackFormatType.CEA -> TextTrackFormatType.CEA
        com.sky.core.player.sdk.common.TextTrackFormatType.HYBRID -> TextTrackFormatType.HYBRID
        else -> null
    }
}

/**
 * valueOf needs an exact, case-sensitive constant name and throws IllegalArgumentException for
 * anything else.
 */
fun String.toOvpTransport(): OVP.Transport {
    return OVP.Transport.valueOf(this)
}
