/*
 * Fullscreen version of the videos modal. It inflates its own layout with a toolbar and cast
 * button, and keeps the video list aligned with the selected video. When the list already shows
 * that video, it hands the picture-in-picture player onto the item's view. The init block inflates
 * the layout, runs the inherited setup and pads the toolbar below the status bar.
 * attachToolbarToActivity then installs that toolbar as the activity's action bar. syncPlayer
 * either scrolls to the selected position or, if already there, moves the player. show and hide
 * fade the view and report modal open and close events.
 */
package com.cylara.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller

import com.cylara.R
import com.cylara.activities.BaseActivity
import com.cylara.analytics.AnalyticsAction
import com.cylara.chromecast.CastManager
import com.cylara.injection.AppModule
import com.cylara.utils.applyStatusBarInsetPadding
import com.cylara.utils.setPaddingTop

import java.util.Locale

class VideosModalFullscreen @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : VideosModal(context, attrs, defStyleAttr), ToolbarContainingView {
    private var playerView: PipPlayerView? = null
    private val eventTracker = AppModule.eventTracker
    /**
     * Read once at construction, in pixels, and returned by getHeaderSize.
     */
    private val headerSize = resources.getDimension(R.dimen.video_modal_fullscreen_header_size)
    /**
     * Lazy, so the lookup first runs in init's applyInset call, after the layout has been
     * inflated.
     */
    override val toolbarContainer: ViewGroup by lazy {
        findViewById<ViewGroup>(
            R.id.videos_toolbar
        )
    }

    override fun getHeaderSize(): Float {
        return headerSize
    }

    fun applyInset() {
        toolbarContainer.applyStatusBarInsetPadding()
    }

    /**
     * Undoes applyInset by zeroing only the toolbar's top padding.
     */
    fun removeInset() {
        toolbarContainer.setPaddingTop(0)
    }

    /**
     * Keeps the player for later calls and compares the selected position with what the list
     * currently shows.
     */
    fun syncPlayer(selectedPosition: Int, playerView: PipPlayerView, smoothScroll: Boolean) {
        this.playerView = playerView
        // Current position: first fully visible item, or first partly visible one if none is fully shown
        val position =
            if (((videosList.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
                    ?: -1) >= 0
            ) {
                (videosList.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
            } else {
                (videosList.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
            }
        // A null position (layout manager not a LinearLayoutManager) counts as a mismatch.
        // Example: selected 3 while item 2 is first fully visible, so the list scrolls.
        if (position == null || selectedPosition != position) {
            if (smoothScroll) {
                // One shared scroller is reused, so its target is reset on every call before
                // starting.
                smoothScroller.targetPosition = selectedPosition
                (videosList.layoutManager as? LinearLayoutManager)?.startSmoothScroll(smoothScroller)
                // The flag is inherited and is cleared on a fixed 1000 ms timer, not when the
                // scroll actually ends.
                isScrolling = true
                videosList.postDelayed({ isScrolling = false }, 1000)
            } else {
                (videosList.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                    selectedPosition,
                    0
                )
            }
        } else {
            // Already on the selected item: move the player onto it
            getVideoItemView(selectedPosition)?.let { view ->
                playerView.post {
                    playerView.enterModalMode(view)
                }
            }
        }
    }

    /**
     * Null when no view holder is bound at that adapter position, such as off-screen or before
     * layout.
     */
    fun getVideoItemView(position: Int): View? {
        return videosList.findViewHolderForAdapterPosition(position)?.itemView
    }

    fun show() {
        // Made visible before the fade, so the alpha animation can be seen.
        visibility = View.VISIBLE
        animate().alpha(1f)
        val config = resources.configuration
        // Side padding is recomputed on every show from the current configuration.
        adjustToOrientation(config)
        eventTracker.trackPageEventAction(AnalyticsAction.MODAL_OPEN)
    }

    fun hide() {
        // The view becomes GONE and the close event fires only when the fade ends normally; a
        // cancelled animation skips both.
        animate()
            .alpha(0f)
            .withEndAction {
                visibility = View.GONE
                eventTracker.trackPageEventAction(AnalyticsAction.MODAL_CLOSE)
            }
    }

    fun adjustToOrientation(configuration: Configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: width 1920, height 1080 gives sideSpace 840, so 420 on each side leaves a
            // centred column as wide as the height. Before layout both are 0, so there is no
            // padding.
            val sideSpace = Math.abs(height - width)
            // Top and bottom come from this view's own padding, not from the list's.
            videosList.setPadding(
                sideSpace / 2, paddingTop, sideSpace / 2, paddingBottom
            )
        } else {
            videosList.setPadding(
                0, paddingTop, 0, paddingBottom
            )
        }
    }

    /**
     * SNAP_TO_START lines the target item's top up with the list's top edge.
     */
    private val smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

    private val castManager: CastManager = AppModule.castManager

    override fun attachToolbarToActivity(activity: BaseActivity, header: String?) {
        // Without cast support, the route button is hidden instead of being bound.
        if (castManager.isCastSupported) {
            castManager.associateWithButton(findViewById<MediaRouteButton>(R.id.cast_button))
        } else {
            val castButton = findViewById<MediaRouteButton>(R.id.cast_button)
            castButton.visibility = View.GONE
        }
        // Must come before the supportActionBar access below, which otherwise would be null.
        activity.setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        activity.actionBarHelper.onCreate()
        activity.supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)
        val title: TextView = findViewById<AppCompatTextView>(R.id.title)
        // Locale.US keeps the upper-casing independent of the device language. A null header sets
        // null text.
        title.text = header?.uppercase(Locale.US)
    }

    /**
     * Declared after every property, so the scroller and cast manager exist before setup runs.
     */
    init {
        inflate(context, R.layout.videos_modal_fullscreen, this)
        setup()
        applyInset()
    }
}
