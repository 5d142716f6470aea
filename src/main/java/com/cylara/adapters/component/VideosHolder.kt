/*
 * Binds a videos module tile by filling the branded header, then either hiding the sub-list when
 * no non-null videos remain or swapping in a VideosAdapter. On layouts that are not large, a
 * linear snap helper centres items while onScrollListener shrinks and dims each visible child by
 * its distance from the centre.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.cylara.R
import com.cylara.databinding.TileVideosModuleBinding
import com.cylara.injection.AppModule
import com.cylara.model.modules.VideosModule
import androidx.core.view.isGone
import kotlin.math.abs
import kotlin.math.min

class VideosHolder(private val module: VideosModule, private val accentColor: String?) : ComponentItem(0, 0, R.layout.tile_videos_module), ComponentBinding {

    private lateinit var binding: TileVideosModuleBinding

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerview: RecyclerView, dx: Int, dy: Int) {

            // Shrink and dim each item according to its distance from the centre
            recyclerview.children.forEach {
                val childLeft = it.x
                val width = recyclerview.width
                val itemWidth = it.width
                val itemCenter = childLeft + (itemWidth / 2)
                val screenCenter = width / 2
                val distanceFromCenter = abs(itemCenter - screenCenter)
                // The shrink grows with the offset measured in item widths and is capped at
                // scaleFactor, which is twice the spacing over the tile width. With 8 spacing and
                // 160 width that cap is 0.1, so a child half a width off centre scales to 0.95,
                // and one a full width or more away stays at 0.9.
                val scale = min((distanceFromCenter / itemWidth.toFloat() * scaleFactor), scaleFactor)
                it.animate().scaleX(1 - scale)
                it.animate().scaleY(1 - scale)
                // Only the child whose left edge lies in the range from width/2 minus itemWidth up
                // to width/2, which is the one spanning the centre line, stays fully opaque.
                it.animate().alpha(if (childLeft >= width / 2 - itemWidth && childLeft < width / 2) {
                    1.0f
                } else {
                    0.6f
                })
            }
            super.onScrolled(recyclerview, dx, dy)
        }
    }

    private val snapHelper: SnapHelper = LinearSnapHelper()

    private val isLargeLayout: Boolean = AppModule.context.resources.getBoolean(R.bool.isLargeLayout)

    private val scaleFactor: Float = (AppModule.context.resources.getDimension(R.dimen.tile_videos_item_spacing) * 2) / AppModule.context.resources.getDimension(R.dimen.tile_videos_width)

    private val headerBinder = BrandingHeaderBinder()

    override fun bind(view: View) {
        binding = TileVideosModuleBinding.bind(view)
        with(binding.tileHorizontalList) {
            headerBinder.bindAndReturnHeaderDescription(header.itemviewText, module.header, this.header.logo, null, this.header.decoration.primaryLine, accentColor)
            val videos = module.videos?.filterNotNull()
            subitems.isGone = videos.isNullOrEmpty()
            if (!videos.isNullOrEmpty()) {
                ViewCompat.setNestedScrollingEnabled(subitems, false)
                subitems.swapAdapter(VideosAdapter(videos, module.header ?: ""), false)
                if (!isLargeLayout)
                    setScrollListenerAndSnapHelper()
            }
        }
    }

    private fun setScrollListenerAndSnapHelper() {
        with(binding.tileHorizontalList.subitems) {
            // Detaching first and clearing both kinds of listener lets bind run again on the same
            // holder. SnapHelper throws if a fling listener is already set, and scroll listeners
            // would otherwise pile up.
            snapHelper.attachToRecyclerView(null)
            clearOnScrollListeners()
            addOnScrollListener(onScrollListener)
            setOnFlingListener(null)
            snapHelper.attachToRecyclerView(this)
        }
    }
}
