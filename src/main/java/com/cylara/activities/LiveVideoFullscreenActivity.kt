/*
 * Shows a live stream fullscreen, with pause and closed-caption buttons that a tap shows or hides.
 * launch puts the request in LiveVideoFullscreenRequestStore and then starts the activity.
 * onCreate takes that request once, closes at once if there is none, and otherwise attaches the
 * player to the host view and may start playback. After each change, both button icons are redrawn
 * from StreamSentryClient's state. Shown controls hide themselves after five seconds.
 */
package com.cylara.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.cylara.R
import com.cylara.model.structures.VideoInfo
import com.cylara.video.StreamSentryClient

class LiveVideoFullscreenActivity : BaseActivity() {
    private lateinit var playerHost: ViewGroup
    private lateinit var rootView: View
    private lateinit var pauseButton: ImageButton
    private lateinit var ccButton: ImageButton
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * One shared Runnable instance, so removeCallbacks can cancel a scheduled hide before a new
     * one is posted.
     */
    private val hideControlsRunnable = Runnable { setPlaybackControlsVisible(false) }
    /**
     * Set only when onCreate starts playback. The first onResume and any manual toggle clear it,
     * so a later pause is never undone automatically.
     */
    private var shouldResumeOnNextResume = false

    companion object {
        fun launch(context: Context, videoInfo: VideoInfo.Linear, playOnLaunch: Boolean, forceUnmutedOnLaunch: Boolean) {
            // The request is handed over through a static store, not Intent extras, so it must be
            // stored before startActivity. A second launch before onCreate runs replaces the first
            // request.
            LiveVideoFullscreenRequestStore.setPending(
                LiveVideoFullscreenRequest(
                    videoInfo = videoInfo,
                    playOnLaunch = playOnLaunch,
                    forceUnmutedOnLaunch = forceUnmutedOnLaunch
                )
            )
            val intent = Intent(context, LiveVideoFullscreenActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context. Here every context that is not a BaseActivity gets the flag.
            if (context !is BaseActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ContextCompat.startActivity(context, intent, null)
        }
    }

    override fun setContentView() {
        setContentView(R.layout.activity_live_video_fullscreen)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        // consume clears the store, so each request serves at most one onCreate. With nothing
        // pending, the activity finishes before any view is bound.
        val request = LiveVideoFullscreenRequestStore.consume()
        if (request == null) {
            finish()
            return
        }

        playerHost = findViewById(R.id.live_video_fullscreen_player_host)
        rootView = findViewById(R.id.live_video_fullscreen_root)
        pauseButton = findViewById(R.id.live_video_fullscreen_pause)
        ccButton = findViewById(R.id.live_video_fullscreen_cc)
        val closeButton = findViewById<ImageButton>(R.id.live_video_fullscreen_close)

        closeButton.setOnClickListener {
            finish()
        }
        pauseButton.setOnClickListener {
            togglePause()
            showPlaybackControlsTemporarily()
        }
        ccButton.setOnClickListener {
            toggleClosedCaptions()
            showPlaybackControlsTemporarily()
        }

        // If either control is showing, both hide at once. Otherwise both appear and the
        // five-second hide timer starts.
        val toggleControls = {
            if (pauseButton.isVisible || ccButton.isVisible) {
                setPlaybackControlsVisible(false)
            } else {
                showPlaybackControlsTemporarily()
            }
        }
        rootView.setOnClickListener { toggleControls() }
        playerHost.setOnClickListener { toggleControls() }

        // The player view is attached before playVideo may be called below.
        StreamSentryClient.setPlayerView(playerHost)

        // Only unmuting is forced. When the flag is false, the client's existing mute preference
        // is left alone.
        if (request.forceUnmutedOnLaunch) {
            StreamSentryClient.setInitialMutedPreference(false)
        }
        if (request.playOnLaunch) {
            StreamSentryClient.playVideo(request.videoInfo)
            shouldResumeOnNextResume = true
        }

        updatePauseButtonIcon()
        updateCCButtonIcon()
        // Controls start hidden, so the first tap reveals them.
        setPlaybackControlsVisible(false)
    }

    override fun onResume() {
        super.onResume()
        // Example: a launch with playOnLaunch followed by a paused client means this first
        // onResume resumes. After a later onPause, the flag is false and playback stays paused.
        if (shouldResumeOnNextResume && StreamSentryClient.isPaused()) {
            StreamSentryClient.resume()
        }
        shouldResumeOnNextResume = false
        updatePauseButtonIcon()
        updateCCButtonIcon()
    }

    override fun onPause() {
        super.onPause()
        // Cancels a scheduled hide so it cannot fire while the activity is in the background.
        uiHandler.removeCallbacks(hideControlsRunnable)
        StreamSentryClient.pause()
        updatePauseButtonIcon()
    }

    private fun togglePause() {
        if (StreamSentryClient.isPaused()) {
            StreamSentryClient.resume()
        } else {
            StreamSentryClient.pause()
        }
        // A user's choice overrides the launch-time auto-resume.
        shouldResumeOnNextResume = false
        updatePauseButtonIcon()
    }

    private fun updatePauseButtonIcon() {
        // Paused shows the play icon and label, so the button shows the action a tap will perform.
        val icon = if (StreamSentryClient.isPaused()) {
            android.R.drawable.ic_media_play
        } else {
            android.R.drawable.ic_media_pause
        }
        val label = if (StreamSentryClient.isPaused()) {
            R.string.play
        } else {
            R.string.pause
        }
        pauseButton.setImageResource(icon)
        pauseButton.contentDescription = getString(label)
    }

    private fun toggleClosedCaptions() {
        StreamSentryClient.setCCEnabled(!StreamSentryClient.isCCEnabled())
        updateCCButtonIcon()
    }

    private fun updateCCButtonIcon() {
        val icon = if (StreamSentryClient.isCCEnabled()) {
            R.drawable.ic_vertical_video_cc_on
        } else {
            R.drawable.ic_vertical_video_cc_off
        }
        ccButton.setImageResource(icon)
    }

    /**
     * Removing the callback before reposting restarts the 5000 ms timer, so controls stay up five
     * seconds after the latest tap.
     */
    private fun showPlaybackControlsTemporarily() {
        setPlaybackControlsVisible(true)
        uiHandler.removeCallbacks(hideControlsRunnable)
        uiHandler.postDelayed(hideControlsRunnable, 5_000)
    }

    private fun setPlaybackControlsVisible(visible: Boolean) {
        // GONE is used rather than INVISIBLE. toggleControls reads isVisible to decide whether to
        // hide.
        pauseButton.visibility = if (visible) View.VISIBLE else View.GONE
        ccButton.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
