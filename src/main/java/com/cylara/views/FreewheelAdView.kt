/*
 * Hosts an ad surface in a FrameLayout and drives one FreewheelAdManager at a time. begin reuses
 * the current manager when its active slot targets the same map; otherwise it disposes that
 * manager and builds a new one from the config and stored player size. Managers report through one
 * shared listener, which shows and hides the view and, on timeToPlay, runs the playback callback
 * given to begin. A runnable refreshes the remaining-time text every second while the ad plays.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.cylara.R
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.MediaPlayerAnalytics
import com.cylara.databinding.AdSurfaceBinding
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.NBCVideoInfo
import java.lang.ref.WeakReference

open class FreewheelAdView(context: Context, attrs: AttributeSet?, defStyle: Int)
    : FrameLayout(context, attrs, defStyle) {


    /**
     * Configuration passed to every new [FreewheelAdManager]; must be set before [begin] is called.
     */
    lateinit var configData: FreewheelAdManager.ConfigData

    /**
     * Stored by begin. The listener that calls it is handed only to managers built inside begin,
     * after this is set.
     */
    private lateinit var currentPlayback: () -> Unit

    protected val binding: AdSurfaceBinding =
        AdSurfaceBinding.inflate(LayoutInflater.from(context), this, true)

    var adManager: FreewheelAdManager? = null
    private var playerHeight: Int = 0
    private var playerWidth: Int = 0

    private val timeUpdateRunnable = TimeUpdateRunnable(this)
    /**
     * Removing any pending copy first keeps at most one countdown queued.
     */
    internal fun postRunnable(delay: Long = 0) {
        removeCallbacks(timeUpdateRunnable)
        postDelayed(timeUpdateRunnable, delay)
    }

    /**
     * Shared by every manager this view creates.
     */
    private val internalListener = object: FreewheelAdManager.Listener {
        // Hides the spinner, shows the view and starts the countdown at once.
        override fun onStart(adDuration: Long) {
            binding.loadingProgress.visibility = View.GONE
            visibility = View.VISIBLE
            postRunnable()
        }

        override fun onPause() {
            updatePlayPause()
        }

        override fun onResume() {
            updatePlayPause()
        }

        override fun onPrepared() {
        }

        override fun onEnd() {
            visibility = View.GONE
        }

        // Runs content playback before hiding the ad surface.
        override fun timeToPlay() {
            currentPlayback()
            visibility = View.GONE
        }
    }

    /**
     * The manager reference is kept, so a later begin sees it as non-null and skips the
     * first-request onStart and onResume calls.
     */
    open fun onDestroy() {
        adManager?.onDestroy()
        adManager?.dispose()
    }

    fun dispose() {
        adManager?.dispose()
    }
    fun onResume() {
        adManager?.onResume()
    }
    fun onStart() {
        adManager?.onStart()
    }
    fun onPause() {
        adManager?.onPause()
    }
    fun onStop() {
        adManager?.onStop()
    }

    /**
     * Does nothing without a manager. It goes through the open play and pause methods, so subclass
     * overrides apply.
     */
    fun togglePlayPause() {
        adManager?.let { adManager ->
            if (adManager.isPlaying) {
                pause()
            } else {
                play()
            }
        }
    }
    open fun play() {
        adManager?.resume()
    }
    open fun pause() {
        adManager?.pause()
    }

    /**
     * Hook for subclasses, called when the manager reports pause or resume; it is empty here.
     */
    protected open fun updatePlayPause() {

    }
    /**
     * True only when a manager exists, has not rolled, has an active slot, and its targeting map
     * equals the new one entry by entry. Two null maps also count as equal.
     */
    private fun rollingAdTargetsItem(targetingMap: Map<String, String>?): Boolean {
        val adManager = this.adManager ?: return false
        if (adManager.hasRolled) return false
        if (!adManager.hasActiveSlot) return false
        val rollingTarget = adManager.targetingMap
        NBCLog.d("FREEWHEEL", "Rolling Ad target: $rollingTarget")
        NBCLog.d("FREEWHEEL", "Next Ad target: $targetingMap")

        return rollingTarget == targetingMap
    }


    fun begin(videoInfo: NBCVideoInfo, videoAnalytics: MediaPlayerAnalytics, playback: () -> Unit) {
        this.currentPlayback = playback
        if (!rollingAdTargetsItem(videoInfo.targetingMap)) {
            adManager?.dispose()
            // Only the very first manager gets onStart and onResume here, before begin.
            val firstRequest = adManager == null
            adManager = FreewheelAdManager(
                    videoInfo.targetingMap,
                    configData,
                    binding.adContainer,
                    internalListener,
                    videoAnalytics,
                    videoInfo,
                    playerHeight, playerWidth).also {
                if (firstRequest) {
                    it.onStart()
                    it.onResume()
                }
                it.begin()
            }
        } else {
            adManager?.trackOnClipStart()
        }
    }



    /**
     * Read only when begin builds a new manager, so it must be called before begin to take effect.
     */
    fun setPlayerDemension(width: Int, height: Int) {

        playerHeight = height
        playerWidth = width
    }

    private class TimeUpdateRunnable(adView: FreewheelAdView): Runnable {

        /**
         * Held weakly so a queued run does not keep the view in memory; the run stops if the view
         * or its manager is gone.
         */
        private val adViewRef = WeakReference(adView)

        override fun run() {
            val view = adViewRef.get() ?: return
            val adManager = view.adManager ?: return
            val timeRemaining = adManager.getDurationMillis() - adManager.getProgressMillis()

            // Integer division truncates, so 15800 ms remaining shows as 15.
            view.binding.timeRemaining.text = view.resources.getString(R.string.ad_time,
                    timeRemaining / 1000)

            // Reschedules only while the view is visible and the ad has started; the listener's
            // onStart restarts the countdown.
            if (view.visibility == View.VISIBLE && adManager.hasStarted) {
                view.postRunnable(1000)
            }
        }
    }
}
