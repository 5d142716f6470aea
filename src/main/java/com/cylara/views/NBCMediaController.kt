/*
 * A playback control bar built from an inflated binding: play/pause, a seek bar, time labels, and
 * fullscreen, caption, picture-in-picture and share buttons. It is driven by a Listener that
 * reports duration, position and buffering and receives play, pause and seek requests. A
 * main-looper handler runs two messages. Message 1 hides the bar. Message 2 refreshes progress and
 * re-queues itself on the next whole-second boundary while playing, shown and not dragging. show()
 * starts that loop and schedules the auto-hide, and hide() stops it. The seek bar uses a fixed
 * 0–1000 scale that is converted to milliseconds via the listener's duration.
 */
package com.cylara.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import com.cylara.R
import com.cylara.analytics.AnalyticsAction
import com.cylara.databinding.MediaControllerBinding
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.ActivityStarter
import java.lang.ref.WeakReference
import java.util.Formatter
import java.util.Locale

open class NBCMediaController @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Positions and durations are milliseconds (see stringForTime); currentBuffering is multiplied
     * by 10 onto the 0–1000 bar, so 100 fills it.
     */
    interface Listener {
        fun onStartSeek()
        fun onSeek(position: Int)
        fun onPlay()
        fun onPause()
        val currentDuration: Long
        val currentPosition: Long
        val currentBuffering: Int
    }

    private class MediaControllerHandler(outer: NBCMediaController) : Handler(Looper.getMainLooper()) {
        /**
         * Held weakly so queued delayed messages do not keep the view reachable; if it is gone,
         * the message is dropped.
         */
        private val controllerWeakReference: WeakReference<NBCMediaController?>

        override fun handleMessage(msg: Message) {
            val controller = controllerWeakReference.get()
            if (controller == null) {
                return
            }
            when (msg.what) {
                1 -> controller.hide()
                2 -> {
                    val pos = controller.setProgress()
                    // The loop ends when paused, dragging or hidden; show() or a finished seek
                    // starts it again.
                    if (controller.isPlaying && !controller.isDragging && controller.shown) {
                        val message = obtainMessage(2)
                        // Aligns ticks to whole seconds: pos 12345 gives a 655 ms delay, landing
                        // at 13000.
                        sendMessageDelayed(message, 1000 - pos % 1000)
                    }
                }
            }
        }

        init {
            controllerWeakReference = WeakReference(outer)
        }
    }

    private val mHandler: MediaControllerHandler = MediaControllerHandler(this)
    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }
    private var duration: Long = 0
    private var shown = false
    val isShowing get() = shown
    private var isDragging = false
    private var isBuffering = false
    private val binding: MediaControllerBinding = MediaControllerBinding.inflate(LayoutInflater.from(context), this, true)
    private val formatBuilder = StringBuilder()
    private val formatter = Formatter(formatBuilder, Locale.getDefault())
    private val mSeekListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        // Only updated by user-driven changes, and kept between drags, so a touch without movement
        // seeks to the last dragged value.
        private var newProgress = 0
        override fun onStartTrackingTouch(bar: SeekBar) {
            // One-hour timeout keeps the bar up during the drag; show() in onStopTrackingTouch
            // replaces it with the default 3000 ms hide.
            show(3600000)
            isDragging = true
            listener?.onStartSeek()
            // Stops refresh ticks so setProgress cannot move the thumb under the finger.
            mHandler.removeMessages(2)
        }

        override fun onProgressChanged(bar: SeekBar, progress: Int, fromuser: Boolean) {
            if (fromuser) {
                newProgress = progress
            }
        }

        override fun onStopTrackingTouch(bar: SeekBar) {
            isDragging = false
            updatePausePlay()
            show()

            // Seeking
            val msg = (duration * newProgress / 1000).toInt()
            listener?.onSeek(msg)
            binding.timeCurrent.text = stringForTime(msg.toLong())
            mHandler.sendEmptyMessage(2)
        }
    }

    init {
        updateCCButton()
        // The fullscreen button exists only on large layouts.
        if (!resources.getBoolean(R.bool.isLargeLayout)) {
            binding.fullscreen.visibility = View.GONE
        }
        // Tapping the bar's background dismisses it.
        setOnClickListener { hide() }
        binding.pauseButton.requestFocus()
        binding.pauseButton.setOnClickListener { doPauseResume() }
        binding.mediacontrollerProgress.setOnSeekBarChangeListener(mSeekListener)
        // Progress is in per-mille of duration; setProgress and the seek listener both rely on
        // this scale.
        binding.mediacontrollerProgress.max = 1000
    }

    fun toggleVisibility() {
        if (shown) {
            hide()
        } else {
            show()
        }
    }

    /**
     * The fade-in and the initial progress fill happen only on the hidden-to-shown transition;
     * later calls just refresh buttons and reset the hide timer. A timeout of 0 schedules no hide
     * and leaves any already-queued hide in place.
     */
    open fun show(timeout: Int = 3000) {
        if (!shown) {
            setProgress()
            binding.pauseButton.requestFocus()
            visibility = View.VISIBLE
            shown = true
            startAnimation(AnimationUtils.loadAnimation(context.applicationContext, R.anim.quick_fade_in))
        }
        updatePausePlay()
        updateFullScreenButton()

        // Start progress updates and schedule the automatic hide.
        mHandler.sendEmptyMessage(2)
        val msg = mHandler.obtainMessage(1)
        if (timeout != 0) {
            mHandler.removeMessages(1)
            mHandler.sendMessageDelayed(msg, timeout.toLong())
        }
    }

    /**
     * With animate false the bar disappears at once without the fade-out; calling it while hidden
     * does nothing.
     */
    fun hide(animate: Boolean = true) {
        if (shown) {
            try {
                mHandler.removeMessages(2)
            } catch (ex: IllegalArgumentException) {
                NBCLog.w("DEBUG", "", ex)
            }
            if (animate) {
                startAnimation(AnimationUtils.loadAnimation(context.applicationContext, R.anim.quick_fade_out))
            }
            visibility = View.GONE
            shown = false
        }
    }

    /**
     * Example: 3725000 ms gives "1:02:05" and 65000 ms gives "01:05". The shared builder is
     * cleared first, or results would accumulate.
     */
    private fun stringForTime(timeMs: Long): String {
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        formatBuilder.setLength(0)
        return if (hours > 0) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    /**
     * Sets player progress and position in time.
     *
     * @return Returns player current position.
     */
    private fun setProgress(): Long {
        // While dragging, the labels and thumb are left alone and 0 is returned.
        if (isDragging) {
            return 0
        }
        val listener = listener ?: return 0
        val binding = binding
        duration = listener.currentDuration
        var position = listener.currentPosition
        // A zero duration yields 0 instead of dividing by zero; position 30000 of 120000 gives
        // 250.
        val progress = if (duration != 0L) 1000L * position / duration else 0L
        binding.mediacontrollerProgress.progress = progress.toInt()
        val buffering = listener.currentBuffering
        binding.mediacontrollerProgress.secondaryProgress = buffering * 10
        binding.timeEnd.text = stringForTime(duration)
        binding.timeCurrent.text = stringForTime(position)
        return position
    }

    override fun onTrackballEvent(ev: MotionEvent): Boolean {
        show()
        return false
    }

    /**
     * Play/pause keys act only on the first press, not repeats. Stop pauses through the listener.
     * Volume keys pass through without showing the bar. Back and menu hide it and are consumed
     * even when it is already hidden. Any other key shows the bar and continues normal dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        if (event.repeatCount == 0 && event.action == KeyEvent.ACTION_DOWN
            && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_SPACE)) {
            doPauseResume()
            show()
            binding.pauseButton.requestFocus()
            return true
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (isPlaying) {
                // Going through the setter also clears the buffering indicator.
                isPlaying = false
                listener?.onPause()
                updatePausePlay()
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
            || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return super.dispatchKeyEvent(event)
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            hide()
            return true
        } else {
            show()
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Disabling also removes the seek thumb and disables seeking.
     */
    override fun setEnabled(enabled: Boolean) {
        binding.pauseButton.isEnabled = enabled
        setSeekable(enabled)
        super.setEnabled(enabled)
    }

    /**
     * Only notifies the listener; the icon changes once the owner sets isPlaying in response.
     */
    private fun doPauseResume() {
        listener?.let {
            if (isPlaying) {
                it.onPause()
            } else {
                it.onPlay()
            }
        }
    }

    private fun updatePausePlay() {
        val binding = binding
        binding.pauseButton.setImageResource(if (isPlaying) R.drawable.btn_pause else R.drawable.btn_play)
        // The pause button and the loading indicator are switched oppositely by isBuffering.
        binding.pauseButton.setGone(isBuffering)
        binding.pauseButton.contentDescription =
            context.getString(if (isPlaying) R.string.pause else R.string.play)
        // A select action and a focus event are fired on every update so accessibility services
        // pick up the new description.
        binding.pauseButton.performAccessibilityAction(
            AccessibilityNodeInfo.ACTION_SELECT,
            null
        )
        binding.pauseButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        binding.loadingProgress.setGone(!isBuffering)
    }

    fun setBuffering(buffering: Boolean) {
        isBuffering = buffering
        updatePausePlay()
    }

    /**
     * Any play-state change clears buffering first; setBuffering refreshes with the old value,
     * then the refresh below uses the new one.
     */
    var isPlaying = false
        set(playing) {
            setBuffering(false)
            field = playing
            updatePausePlay()
        }

    private fun setSeekable(canSeek: Boolean) {
        val progress = binding.mediacontrollerProgress
        // Without a thumb the bar reads as display-only.
        progress.thumb = if (canSeek) ContextCompat.getDrawable(progress.context, R.drawable.btn_scrubber_selector) else null
        progress.isEnabled = canSeek
    }

    fun setShowSeek(show: Boolean) {
        val hide = !show
        val binding = binding
        binding.mediacontrollerProgress.setGone(hide)
        binding.timeEnd.setGone(hide)
        binding.timeCurrent.setGone(hide)
    }

    fun setLiveStatus(isLive: Boolean) {
        val binding = binding
        // Live streams swap the duration layout for the live label.
        binding.durationLayout.setGone(isLive)
        binding.liveText.setGone(!isLive)
    }

    /**
     * The icon is refreshed after the caller's click runs, so PipOverlayManager.isFullScreen must
     * already reflect the change by then.
     */
    open fun setFullScreenButtonClick(click: OnClickListener) {
        binding.fullscreen.setOnClickListener {
            click.onClick(it)
            updateFullScreenButton()
        }

    }

    private fun updateFullScreenButton() {
        val fullScreen = binding.fullscreen
        if (PipOverlayManager.isFullScreen) {
            fullScreen.contentDescription = fullScreen.context
                .getString(R.string.media_button_exit_fullscreen_accessibility_label)
            fullScreen.setImageDrawable(ContextCompat.getDrawable(fullScreen.context, R.drawable.fullscreen_exit))
        } else {
            fullScreen.contentDescription = fullScreen.context
                .getString(R.string.media_button_enter_fullscreen_accessibility_label)
            fullScreen.setImageDrawable(ContextCompat.getDrawable(fullScreen.context, R.drawable.fullscreen_enter))
        }
    }

    open fun setCCToggleClick(click: OnClickListener) {
        binding.captions.setOnClickListener {
            click.onClick(it)
            // Same pattern: the caption preference must be written within the click for the icon
            // to match.
            updateCCButton()
        }
    }

    private fun updateCCButton() {
        binding.captions.setImageDrawable(ContextCompat.getDrawable(context,
            if (AppModule.sharedPreferences.getBoolean("VideoCaptionsEnabled", false)) {
                R.drawable.btn_cc
            } else {
                R.drawable.btn_cc_down
            }
        ))
    }

    open fun setPipToggleClick(click: OnClickListener) {
        binding.pipToggle.setOnClickListener(click)
    }

    open fun setShareContents(title: String?, id: String?, adobeMap: Map<String, Any>) {
        // Each call replaces the previous share handler; adobeMap is passed through to the share
        // dialog with the video-share action.
        binding.share.setOnClickListener { ActivityStarter.showSystemShareDialog(context, title, id, AnalyticsAction.VIDEO_SHARE, adobeMap) }
    }
}
