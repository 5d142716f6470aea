/*
 * Turns captions on or off, saving the choice in shared preferences and pushing it to the player,
 * the caption TextView and the cast manager. The enabled setter does all the work, so
 * toggleCaptions flips it and prepareCaptions reassigns the saved value to replay the same effects
 * before styling the view. While enabled, each cue group from the player is joined one cue per
 * line and shown with a background span.
 */
package com.cylara.video.captions

import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.video.NBCExoPlayer

class CaptionsHelper(private val captionsView: TextView, private val player: NBCExoPlayer?) {

    private val extraWsPattern = Regex(" {2,}")

    private var enabled: Boolean
        get() = AppModule.sharedPreferences.getBoolean("VideoCaptionsEnabled", false)
        set(value) {
            AppModule.sharedPreferences.edit().putBoolean("VideoCaptionsEnabled", value).apply()
            if (value) {
                // Only an explicit false from the player shows the toast; a null player yields
                // null, which is not false, so no message appears.
                if (player?.setCaptionsEnabled(true) {
                        captionsView.populateCaption(it.cues.joinToString("\n") { cue -> cue.text ?: "" })
                    } == false) {
                    showNoCaptionsMessage()
                }
            } else {
                player?.setCaptionsEnabled(false)
                captionsView.populateCaption("")
            }
            AppModule.castManager.setCaptionsEnabled(value)
        }

    fun toggleCaptions() {
        enabled = !enabled
    }

    fun prepareCaptions() {
        // Not a no-op: it reads the saved flag and runs the setter to apply it.
        enabled = enabled
        AppModule.captionStyler.setupCaptionStyle(captionsView)
    }

    private fun showNoCaptionsMessage() {
        Toast.makeText(AppModule.context, R.string.no_video_captions, Toast.LENGTH_LONG).apply {
            setGravity(Gravity.TOP, 0, 0)
            show()
        }
    }

    private fun TextView.populateCaption(caption: String) {
        // An empty caption hides the view; otherwise runs of two or more spaces shrink to one, so
        // "a   b" becomes "a b", and the whole text gets the styler's background colour.
        visibility = if (caption.isEmpty()) {
            View.GONE
        } else {
            val text = extraWsPattern.replace(caption, " ")
            SpannableString(text).apply {
                setSpan(
                    BackgroundColorSpan(AppModule.captionStyler.backgroundColor),
                    0,
                    text.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }.let {
                setText(it)
            }
            View.VISIBLE
        }
    }


}
