/*
 * Turns a playback Throwable into short error codes and a message for reporting. A single type
 * lookup feeds both public methods, which apply it to the exception and, when present, its direct
 * cause. A wrapped failure therefore gets a compound code joined with a pipe. Types the lookup
 * does not list get the UPE code, and that code also decides how the message is built.
 */
package com.sky.core.player.sdk.common

import android.media.MediaCodec
import android.media.MediaDrm
import android.media.MediaDrmException
import android.media.NotProvisionedException
import android.media.ResourceBusyException

import androidx.media3.common.ParserException
import androidx.media3.common.util.GlUtil
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoTimeoutException
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.dash.DashManifestStaleException
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.upstream.Loader
import androidx.media3.exoplayer.video.MediaCodecVideoDecoderException
import androidx.media3.extractor.text.SubtitleDecoderException

import com.comcast.helio.api.player.NotEnoughMemoryException
import com.comcast.helio.player.error.LivePrerollStalledException
import com.comcast.helio.player.error.MainContentStalledException
import com.sky.core.player.sdk.exception.BufferingTimeoutException
import com.sky.core.player.sdk.exception.internalMessage

import java.io.EOFException

import org.xmlpull.v1.XmlPullParserException

object HelioErrorCodeMapping {

    /**
     * Branches are tested from top to bottom, so a subtype must come before its supertype. For
     * example, InvalidResponseCodeException is an HttpDataSourceException and sits above it to get
     * EIRC rather than EHDS. Reordering branches can change the emitted code.
     */
    private fun getErrorCodeFromException(exception: Throwable): String = when (exception) {
        is ResourceBusyException -> "ARB"
        is MediaDrm.MediaDrmStateException -> "AMD"
        is NullPointerException -> "JNP"
        is IllegalAccessError -> "JIAC"
        is MediaCodec.CodecException -> "AMCO"
        is MediaCodec.CryptoException -> "AMCR"
        is NotProvisionedException -> "ANP"
        is MediaDrmException -> "ANP"
        is MediaCodecRenderer.DecoderInitializationException -> "EDI"
        is IllegalStateException -> "JIS"
        is DrmSession.DrmSessionException -> "EDS"
        is HttpDataSource.InvalidResponseCodeException -> "EIRC"
        is HttpDataSource.HttpDataSourceException -> "EHDS"
        is AudioSink.InitializationException -> "ASI"
        is Loader.UnexpectedLoaderException -> "EULE"
        is ParserException -> "EPEC"
        is AudioSink.WriteException -> "EASW"
        is DashManifestStaleException -> "EDMS"
        is BehindLiveWindowException -> "EBLW"
        is XmlPullParserException -> "XPP"
        is SubtitleDecoderException -> "ESDE"
        is GlUtil.GlException -> "EESTG"
        is EOFException -> "JEOF"
        is ArrayIndexOutOfBoundsException -> "JAOB"
        is IllegalArgumentException -> "JIAR"
        is MainContentStalledException -> "MCS"
        is LivePrerollStalledException -> "LPS"
        is MediaCodecVideoDecoderException -> "EMCVD"
        is ExoTimeoutException -> "ETE"
        is MediaCodecDecoderException -> "EMCD"
        is BufferingTimeoutException -> "BLC"
        is NotEnoughMemoryException -> "NEM"
        else -> "UPE"
    }

    /**
     * Only the exception itself is checked here, never its cause.
     */
    private fun isKnownException(exception: Throwable) = getErrorCodeFromException(exception) != "UPE"

    /**
     * For a known type, the message comes from the cause if there is one, otherwise from the
     * exception. Unknown types use toString, which keeps the class name in the text.
     */
    fun getErrorMessage(exception: Throwable): String =
        if (isKnownException(exception)) {
            val cause = exception.cause
            if (cause != null) cause.internalMessage else exception.internalMessage
        } else {
            exception.toString()
        }

    /**
     * Only one level of cause is added. An HttpDataSourceException caused by an EOFException gives
     * EHDS|JEOF, and any deeper causes are ignored.
     */
    fun getMappedErrorCodeFromException(exception: Throwable): String =
        getErrorCodeFromException(exception).let { mainErrorCode ->
            exception.cause?.let { cause ->
                "$mainErrorCode|${getErrorCodeFromException(cause)}"
            } ?: mainErrorCode
        }
}
