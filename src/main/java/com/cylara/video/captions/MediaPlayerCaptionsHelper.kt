/*
 * Shows captions for a plain MediaPlayer. It downloads a SubRip file from captionsUrl into the
 * cache directory on an IO thread, then, on the main thread, adds it as a timed-text source and
 * selects the first timed-text track. An info listener re-selects the track on metadata updates,
 * and a delayed re-selection follows the download. captionsAvailable is written at each of these
 * steps and decides whether the no-captions toast appears.
 */
package com.cylara.video.captions

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.IOUtils
import com.cylara.utils.NBCStringUtils

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

import okhttp3.OkHttpClient
import okhttp3.Request

import rx.Completable
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

internal class MediaPlayerCaptionsHelper(
        private val mediaPlayer: MediaPlayer,
        captionsUrl: String?, captionsView: TextView
) : CaptionsHelper(captionsUrl, captionsView) {
    /**
     * One fixed path, so each download overwrites the previous captions file.
     */
    private val VIDEO_CAPTIONS_FILE = "${AppModule.getContext().getCacheDir().getPath()}/video_captions.srt"

    private val client: OkHttpClient = AppModule.getStandardHttpClient()
    private val handler = Handler(Looper.getMainLooper())

    override fun onDisableCaptions() {
        mediaPlayer.setOnTimedTextListener(null)
    }

    override fun onEnableCaptions() {
        // Null timed text is ignored; an empty text string hides the view through populateCaption.
        mediaPlayer.setOnTimedTextListener { _, text ->
            text?.let { captionsView.populateCaption(text.getText()) }
        }
    }

    override fun onPrepareCaptions() {
        fetchCaptionsFile()

        mediaPlayer.setOnInfoListener { player, what, extra ->
            NBCLog.d("VideoPlayerHelper", "ONINFO: $what, $extra")
            // Returning true marks metadata updates as handled; every other info code returns
            // false.
            when (what) {
                MediaPlayer.MEDIA_INFO_METADATA_UPDATE -> {
                    setCaptionTrack(player)
                    true
                }
                else -> false
            }

        }
    }

    private fun fetchCaptionsFile() {
        // A null or empty URL skips the download entirely and leaves captionsAvailable unchanged.
        captionsUrl?.takeIf { !it.isNullOrEmpty() }?.let {
            Completable.create { subscriber ->
                try {
                val request = Request.Builder()
                        .url(captionsUrl)
                        .build()
                // This call blocks, so it runs off the main thread because of
                // subscribeOn(Schedulers.io()).
                val response = client.newCall(request).execute()
                if (!response.isSuccessful) {
                    response.body()?.close()
                    throw IOException("Unexpected captions response " + response.code())
                }

                FileOutputStream(VIDEO_CAPTIONS_FILE).use { fileOutputStream ->
                    BufferedReader(InputStreamReader(BufferedInputStream(response.body()?.byteStream()), IOUtils.UTF8)).use { reader ->
                        var line: String? = reader.readLine()

                        // Copies the file, collapsing runs of blank lines into one
                        while (line != null) {
                            fileOutputStream.write((line + "\n").toByteArray(IOUtils.UTF8))
                            // Example: the lines "1", "", "", "2" are written as "1", "", "2".
                            // After the inner loop, continue restarts with the first non-blank
                            // line without reading another.
                            if (NBCStringUtils.isBlank(line)) {
                                while (line != null && NBCStringUtils.isBlank(line)) {
                                    line = reader.readLine()
                                }
                                continue
                            }
                            line = reader.readLine()
                        }

                        // Marked available once the copy finishes, before the player has accepted
                        // the file.
                        captionsAvailable = true
                        fileOutputStream.flush()
                        subscriber.onCompleted()
                    }
                }
                } catch (e: Exception) {
                    subscriber.onError(e)
                }

            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        try {
                            // Runs on the main thread; if the player rejects the source, the catch
                            // below clears captionsAvailable.
                            mediaPlayer.addTimedTextSource(VIDEO_CAPTIONS_FILE, "application/x-subrip")
                            // Selects the caption track again after a short delay
                            handler.postDelayed({ setCaptionTrack(mediaPlayer) }, 1000)
                        } catch (e: Exception) {
                            NBCLog.w("DEBUG", "Failed to load captions", e)
                            captionsAvailable = false
                        }

                        // The toast appears only when the user has captions switched on and none
                        // could be loaded.
                        if (!captionsAvailable && prefs.getBoolean("VideoCaptionsEnabled", false)) {
                            showNoCaptionsMessage()
                            captionsView.visibility = View.GONE
                        }
                    }, {
                        // Download or write failures only log and clear the flag, with no toast.
                        NBCLog.w("DEBUG", "Failed to load captions", it)
                        captionsAvailable = false
                    })
        }
    }

    /**
     * Selects the first timed-text track: with tracks video, audio and timed text, index becomes
     * 2. With none, the view is hidden and captions are marked unavailable.
     */
    private fun setCaptionTrack(mp: MediaPlayer) {
        var index = -1

        try {
            val trackInfo = mp.getTrackInfo()

            for (i in trackInfo.indices) {
                if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    index = i
                    break
                }
            }
        } catch (e: IllegalStateException) {
            // If the player cannot report its tracks in its current state, the error is reported
            // as non-fatal and the flag is left unchanged.
            AppModule.getCrashManager().reportNonfatal(e, "setCaption:getTrackInfo")
            return
        }

        if (index >= 0) {
            try {
                mp.selectTrack(index)
                captionsAvailable = true
            } catch (e: IllegalStateException) {
                captionsAvailable = false
                AppModule.getCrashManager().reportNonfatal(e, "setCaption:selectTrack")
            }

        } else {
            captionsView.visibility = View.GONE
            captionsAvailable = false
        }
    }
}
