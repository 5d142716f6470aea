package com.cylara.video

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.media.AudioManager
import android.net.Uri
import android.view.WindowManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.cylara.injection.AppModule

/**
 * Matches a final segment ending in ".m3u" or ".m3u8", e.g. "index.m3u8" or "list.m3u".
 */
private val m3u8Pattern = Regex(".*\\.m3u8?$")

val Uri.isHlsStream: Boolean
    get() = try {
        // A URI with no path segments counts as not HLS.
        lastPathSegment?.matches(m3u8Pattern) ?: false
    } catch (e: Exception) {
        AppModule.crashManager.reportNonfatal(e, "Uri.isHlsStream")
        false
    }

/**
 * Requests full focus for music-type audio and returns the request, which must be kept to abandon
 * focus later; the grant result is not returned.
 */
fun requestAudioFocus(context: Context, audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener): AudioFocusRequestCompat {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val audioAttributesCompat = AudioAttributesCompat.Builder()
        .setLegacyStreamType(AudioManager.STREAM_MUSIC).build()
    val audioFocusRequest = AudioFocusRequestCompat
        .Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
        .setAudioAttributes(audioAttributesCompat)
        .setOnAudioFocusChangeListener(audioFocusChangeListener)
        .build()
    AudioManagerCompat.requestAudioFocus(audioManager, audioFocusRequest)
    return audioFocusRequest
}

fun abandonAudioFocus(context: Context, focusRequest: AudioFocusRequestCompat?) {
    // A null request means focus was never requested, so there is nothing to abandon.
    focusRequest?.let {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        AudioManagerCompat.abandonAudioFocusRequest(audioManager, it)
    }
}

/**
 * The activity behind a context, unwrapping ContextWrappers; null for an application context.
 */
private tailrec fun Context.hostActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.hostActivity()
    else -> null
}

/**
 * Keeps the screen on while video plays, through the host activity's window. A context with no
 * activity behind it changes nothing.
 */
fun keepScreenOn(context: Context) {
    context.hostActivity()?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

/**
 * Lets the screen turn off again once playback pauses or ends.
 */
fun clearScreenOn(context: Context) {
    context.hostActivity()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}
