/*
 * Media controller for the picture-in-picture player that keeps its fullscreen and captions icons
 * in step with app state. Click handlers passed in are wrapped so the caller's action runs first
 * and the icon is refreshed afterwards, showing the toggled state. The captions icon follows the
 * VideoCaptionsEnabled shared preference. The fullscreen icon follows PlaylistControl.isFullScreen
 * and is re-read each time the controller is shown.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton

import androidx.core.content.ContextCompat

import com.cylara.R
import com.cylara.analytics.AnalyticsAction
import com.cylara.injection.AppModule
import com.cylara.utils.ActivityStarter

class PipMediaController @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): NBCMediaController(context, attrs, defStyleAttr) {
    init {
        setupCCButton()

        // On layouts that are not large, the fullscreen button is hidden at construction.
        if (!resources.getBoolean(R.bool.isLargeLayout)) {
            findViewById<ImageButton>(R.id.fullscreen).visibility = View.GONE
        }
    }

    override fun setFullScreenButtonClick(click: OnClickListener) {
        findViewById<ImageButton>(R.id.fullscreen).setOnClickListener { view ->
            click.onClick(view)
            setupFullScreenButton()
        }
    }

    private fun setupFullScreenButton() {
        if(PlaylistControl.isFullScreen) {
            findViewById<ImageButton>(R.id.fullscreen).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fullscreen_exit))
        }
        else{
            findViewById<ImageButton>(R.id.fullscreen).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fullscreen_enter))
        }
    }

    override fun setCCToggleClick(click: OnClickListener) {
        findViewById<ImageButton>(R.id.captions).setOnClickListener { view ->
            click.onClick(view)
            setupCCButton()
        }
    }

    override fun setPipToggleClick(click: OnClickListener) {
        findViewById<ImageButton>(R.id.pip_toggle).setOnClickListener(click)
    }

    override fun setShareContents(title: String?, id: String?, adobeMap: Map<String, Any>) {
        findViewById<ImageButton>(R.id.share).setOnClickListener {
            ActivityStarter.showSystemShareDialog(context, title, id, AnalyticsAction.VIDEO_SHARE, adobeMap)
        }

    }

    override fun show(timeout: Int) {
        super.show(timeout)
        // Fullscreen state may change while the controller is hidden, so the icon is refreshed on
        // each show.
        setupFullScreenButton()
    }

    private fun setupCCButton() {
        // A missing preference counts as disabled, which gives the btn_cc_down icon.
        val icon = if (AppModule.sharedPreferences.getBoolean("VideoCaptionsEnabled", false)) {
            R.drawable.btn_cc
        } else {
            R.drawable.btn_cc_down
        }

        findViewById<ImageButton>(R.id.captions).setImageDrawable(ContextCompat.getDrawable(context, icon))
    }
}
