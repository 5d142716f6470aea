/*
 * A playlist overlay view that inflates a toolbar and a video list, connects the toolbar to the
 * activity's action bar and cast button, and fades itself in and out. It provides row lookups that
 * the overlay manager uses to place the player over the playing item:
 * getViewAtPositionWithoutScroll returns a row only when it leads the list, and scrollToPosition
 * brings a row to the top. In landscape it pads the list horizontally so the rows sit in a
 * centered column.
 */
package com.cylara.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.activities.BaseActivity
import com.cylara.analytics.AnalyticsAction
import com.cylara.databinding.OverlayVideoPlaylistBinding
import com.cylara.injection.AppModule
import com.cylara.utils.applyStatusBarInsetMargin
import com.cylara.utils.applyStatusBarInsetPadding
import com.cylara.utils.setPaddingTop
import java.util.Locale
import kotlin.math.abs

class PlaylistVideoOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoPlaylistView(context, attrs, defStyleAttr), FullscreenToolbarOverlay {
    private lateinit var binding: OverlayVideoPlaylistBinding
    override val toolbarContainer: ConstraintLayout
    override val videosList: RecyclerView
    private val eventTracker = AppModule.eventTracker
    private val castManager = AppModule.castManager
    override val headerSize = resources.getDimension(R.dimen.playlist_video_overlay_header_size)

    // only returns the item view when it is the first visible item, without scrolling the list
    fun getViewAtPositionWithoutScroll(selectedPosition: Int): View? {
        val layoutManager = videosList.layoutManager as? LinearLayoutManager

        // Prefers the first fully visible row. When none is fully visible (-1), it falls back to
        // the first partially visible one. With a non-linear layout manager the result is null and
        // never matches.
        val firstVisibleItemPosition =
            layoutManager?.findFirstCompletelyVisibleItemPosition() ?: -1
        val offsetIndex = when {
            firstVisibleItemPosition >= 0 -> firstVisibleItemPosition
            else -> layoutManager?.findFirstVisibleItemPosition()
        }

        return if (selectedPosition == offsetIndex) {
            getVideoItemView(selectedPosition)
        } else {
            null
        }
    }

    init {
        // Inflated directly into this view, so the binding's root is attached here.
        binding = OverlayVideoPlaylistBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
        toolbarContainer = binding.videosToolbar.root
        videosList = binding.videosList
        applyStatusBarInsetMargin(toolbarContainer)
        setGravityPagerSnapHelper()
    }

    override fun attachToolbarToActivity(activity: BaseActivity, header: String?) {
        binding.videosToolbar.apply {
            // The cast button is bound only when casting is supported; otherwise it is removed
            // from the layout.
            if (castManager.isCastSupported()) {
                castManager.associateWithButton(castButton)
            } else {
                castButton.visibility = View.GONE
            }
            activity.setSupportActionBar(toolbar)
            activity.actionBarHelper.onCreate()
            activity.supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)

            // Uppercased with a fixed locale, so the title does not depend on the device language.
            title.text = header?.uppercase(Locale.US)
        }
    }

    override fun onNewConfiguration(newConfig: Configuration) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // For example, a 1920 by 1080 view gets 420 px on each side, leaving a 1080-wide
            // column. The vertical padding is taken from this view's own padding.
            val hPadding = abs(height - width) / 2
            videosList.setPadding(hPadding, paddingTop, hPadding, paddingBottom)
        } else {
            videosList.setPadding(0, paddingTop, 0, paddingBottom)
        }
    }

    override fun visibility(): Int = visibility

    override fun applyInset() {
        applyStatusBarInsetPadding(toolbarContainer)
    }

    override fun removeInset() {
        toolbarContainer.setPaddingTop(0)
    }

    /**
     * Unlike visible, show also recomputes the landscape padding and logs a modal-open event.
     */
    override fun show() {
        visibility = View.VISIBLE
        animate().alpha(1.0f)
        onNewConfiguration(resources.configuration)
        eventTracker.trackPageEventAction(AnalyticsAction.MODAL_OPEN)
    }

    override fun visible() {
        visibility = View.VISIBLE
        animate().alpha(1.0f)
    }

    override fun hide() {
        // Visibility switches to GONE and the close event is logged only after the fade finishes.
        animate().alpha(0.0f).withEndAction {
            visibility = View.GONE
            eventTracker.trackPageEventAction(AnalyticsAction.MODAL_CLOSE)
        }
    }

    /**
     * The same fade as hide, but without analytics.
     */
    override fun gone() {
        animate().alpha(0.0f).withEndAction {
            visibility = View.GONE
        }
    }

    fun getVideoItemView(position: Int): View? {
        val holder = videosList.findViewHolderForAdapterPosition(position)
        return holder?.itemView
    }

    fun scrollToPosition(selectedPosition: Int) {
        val llm = videosList.layoutManager as? LinearLayoutManager
        // An offset of 0 puts the row at the top, so it becomes first visible and
        // getViewAtPositionWithoutScroll can return it.
        llm?.scrollToPositionWithOffset(selectedPosition, 0)
    }
}
