/*
 * Binds a module's header and a horizontal carousel of its videos, and coordinates which item
 * plays a preview. Each bind first detaches the scroll listener and snap helper left by an earlier
 * bind, then installs a new VideosModuleItemAdapter. On small layouts it adds a listener that
 * scales and dims items by their distance from center, plus a LinearSnapHelper. It then jumps to a
 * large multiple of the video count and snaps that item. Preview playback is delegated to
 * CenteredPreviewHelper, whose scroll listener is attached in playPreviewIfPossible and removed in
 * stopPreview.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.model.modules.VideosModule
import com.cylara.views.CenteredPreviewHelper
import com.cylara.views.setGone
import kotlin.math.abs

class VideosModuleViewHolder(private val module: VideosModule) : ComponentItem(0L, 0L, R.layout.tile_videos_module), ComponentBinding, VideoPreviewBinding {

    private val previewHelper: CenteredPreviewHelper = CenteredPreviewHelper()
    private var itemView: View? = null


    private val isLargeLayout = AppModule.context.resources.getBoolean(R.bool.isLargeLayout)
    /**
     * Largest fraction an off-center item shrinks by. Off-center items therefore rest at the same
     * scale the item holder applies at bind.
     */
    private val scaleFactor = (2 * AppModule.context.resources.getDimension(R.dimen.tile_videos_item_spacing) / AppModule.context.resources.getDimension(R.dimen.tile_videos_width))

    private var onScrollListener: RecyclerView.OnScrollListener? = null
    private var snapHelper: SnapHelper? = null

    override fun bind(view: View) {
        // itemView still points at the previous view here, so the old listener is removed before
        // it is replaced; otherwise listeners would accumulate across rebinds.
        onScrollListener?.let { itemView?.findViewById<RecyclerView>(R.id.subitems)?.removeOnScrollListener(it) }
        snapHelper?.attachToRecyclerView(null)
        itemView = view
        view.findViewById<AppCompatTextView>(R.id.itemview_text).text = module.header
        // Null entries are dropped. A null or empty result hides the carousel and skips adapter
        // setup entirely.
        val videos = module.videos?.filterNotNull()

        view.findViewById<RecyclerView>(R.id.subitems).setGone(videos == null || videos.isEmpty())

        if (videos != null && videos.isNotEmpty()) {
            ViewCompat.setNestedScrollingEnabled(view.findViewById<RecyclerView>(R.id.subitems), false)
            val videoModuleAdapter = VideosModuleItemAdapter(videos, module.header ?: "")
            // Passing false keeps the existing item views instead of recycling them all during the
            // swap.
            view.findViewById<RecyclerView>(R.id.subitems).swapAdapter(videoModuleAdapter, false)

            if (!isLargeLayout) {
                setScrollListenerAndSnapHelper()
            }
            // Starts far from both ends of the index range at a multiple of the count. For
            // example, 7 videos gives 2147483647/7/2*7 = 1073741823, which is divisible by 7.
            scrollAndSnapToPosition(Int.MAX_VALUE / videos.size / 2 * videos.size, snapHelper)
        }
    }

    private fun setScrollListenerAndSnapHelper() {
        onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerview: RecyclerView, dx: Int, dy: Int) {
                for (index in 0 until recyclerview.childCount) {
                    val child = recyclerview.getChildAt(index)
                    // Distance measured in child widths. For example, a 1000 px recycler, a 200 px
                    // child and x = 500 give |600 - 500|/200 = 0.5.
                    val distanceFromCenter = abs((child.x + ((child.width / 2)) - (recyclerview.width / 2))) / child.width
                    // The coercion caps the shrink at scaleFactor, so scale never falls below 1 -
                    // scaleFactor. For example, 0.5 with a factor of 0.08 gives a scale of 0.96.
                    val normalizedDistanceFromCenter = (distanceFromCenter * scaleFactor).coerceAtMost(scaleFactor)
                    val scale = 1f - normalizedDistanceFromCenter
                    child.animate().scaleX(scale)
                    child.animate().scaleY(scale)
                    // Full alpha goes to the child whose left edge lies within one child width
                    // left of center. For the sizes above, that is x in [300, 500).
                    child.animate().alpha(if (child.x >= recyclerview.width / 2 - child.width && child.x < recyclerview.width / 2) {
                        1f
                    } else {
                        0.6f
                    })
                }
                super.onScrolled(recyclerview, dx, dy)
            }
        }

        itemView?.findViewById<RecyclerView>(R.id.subitems)?.addOnScrollListener(onScrollListener!!)
        // attachToRecyclerView throws if an OnFlingListener is already set, so it is cleared
        // first.
        itemView?.findViewById<RecyclerView>(R.id.subitems)?.onFlingListener = null
        snapHelper = LinearSnapHelper()
        snapHelper?.attachToRecyclerView(itemView?.findViewById(R.id.subitems))
    }

    private fun scrollAndSnapToPosition(position: Int, snapHelper: SnapHelper?) {
        itemView?.findViewById<RecyclerView>(R.id.subitems)?.let {
            val layoutManager = it.layoutManager
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position)
                if (snapHelper != null) {
                    // Posting waits for the layout triggered by scrollToPosition. If the target
                    // view is still absent, no snap happens, and only the horizontal distance is
                    // applied.
                    itemView?.findViewById<RecyclerView>(R.id.subitems)?.post {
                        val targetView = layoutManager.findViewByPosition(position) ?: return@post
                        val distances = snapHelper.calculateDistanceToFinalSnap(layoutManager, targetView)
                        if (distances != null && distances[0] != 0) {
                            itemView?.findViewById<RecyclerView>(R.id.subitems)?.scrollBy(distances[0], 0)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false when no item is currently playing.
     */
    override fun isPlaying(): Boolean = previewHelper.currentPlayingComponent?.isPlaying() ?: false

    override fun playPreviewIfPossible(): Boolean {

        if (itemView?.findViewById<RecyclerView>(R.id.subitems) != null) {
            // The helper's scroll listener must be in place before checkForPreview picks the item
            // to play.
            previewHelper.setupScrollListenerForPreview(itemView!!.findViewById(R.id.subitems))
        }

        return previewHelper.checkForPreview()
    }

    override fun stopPreview() {
        // Playback stops first; the helper's listener is then removed so later scrolling does not
        // trigger new previews.
        previewHelper.stopPreview()
        if (itemView?.findViewById<RecyclerView>(R.id.subitems) != null) {
            previewHelper.removeScrollListenerForPreview(itemView!!.findViewById(R.id.subitems))
        }
    }
    override fun pausePreview() {
        // Not supported at module level
    }

    override fun resumePreview() {
        // Not supported at module level
    }
}
