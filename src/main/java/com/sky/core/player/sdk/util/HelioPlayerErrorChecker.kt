/*
 * Decides from a PlayerError's code and cause whether playback should be retried after a secure
 * HEVC decoder failure on a 4K asset, or after a media decoder error.
 */
package com.sky.core.player.sdk.util

import androidx.media3.exoplayer.video.MediaCodecVideoDecoderException
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.exception.PlayerErrorChecker

internal class HelioPlayerErrorChecker : PlayerErrorChecker {

    override fun shouldRetryOn4kSdrAssetError(error: PlayerError): Boolean {
        // The in check on a String is a substring test, so any code containing EMCVD|JIS anywhere
        // qualifies.
        val hasUltraHD3DError = UHD_ERROR_CODES.any { it in error.code }

        val origin = error.cause
        return if (
            hasUltraHD3DError &&
            origin is MediaCodecVideoDecoderException
        ) {
            // The cause message must equal a listed string exactly; a null message never matches.
            UHD_ERROR_MESSAGES.any { it == origin.message }
        } else {
            false
        }
    }

    /**
     * Exact match only, unlike the substring test above.
     */
    override fun shouldRetryOnMediaDecoderError(error: PlayerError): Boolean =
        error.code == "EMCD"

    private companion object {
        val UHD_ERROR_CODES = listOf("EMCVD|JIS", "UPE|JIS", "EMCVD|AMCO")
        val UHD_ERROR_MESSAGES = listOf(
            "Decoder failed: c2.qti.hevc.decoder.secure",
            "Decoder failed: OMX.qcom.video.decoder.hevc.secure",
        )
    }
}
