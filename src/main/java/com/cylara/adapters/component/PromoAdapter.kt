/*
 * Adapts promo content items for a horizontal RecyclerView. A single subtype for the whole list
 * picks the holder layout: LARGE and UNDEFINED share the large tile, and MEDIUM and
 * MEDIUM_NO_IMAGE each have their own. Because viewType is ignored, every holder in one adapter is
 * of the same kind. Medium holders get a height check after layout, so a tile can grow to fit
 * content taller than its laid-out height.
 */
package com.cylara.adapters.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.databinding.TilePromoMediumModuleItemBinding
import com.cylara.databinding.TilePromoMediumNoImageModuleItemBinding
import com.cylara.databinding.TilePromoModuleLargeItemBinding
import com.cylara.model.modules.PromoModule
import com.cylara.model.structures.ContentItem

class PromoAdapter(
    private val items: List<ContentItem>,
    private val subType: PromoModule.SubType
) :
    RecyclerView.Adapter<PromoItemHolder>() {

    /**
     * Only subType decides the holder; the viewType argument is never read.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoItemHolder {
        return when (subType) {
            PromoModule.SubType.LARGE ->
                PromoItemHolder.PromoLargeItemHolder(
                    TilePromoModuleLargeItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            PromoModule.SubType.MEDIUM ->
                PromoItemHolder.PromoMediumItemHolder(
                    TilePromoMediumModuleItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            PromoModule.SubType.MEDIUM_NO_IMAGE ->
                PromoItemHolder.PromoMediumNoImageItemHolder(
                    TilePromoMediumNoImageModuleItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            // UNDEFINED falls back to the large tile layout.
            PromoModule.SubType.UNDEFINED ->
                PromoItemHolder.PromoLargeItemHolder(
                    TilePromoModuleLargeItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: PromoItemHolder, position: Int) {
        val item = items[position]
        // The branch depends on the holder's class; large holders skip the height check.
        if (holder is PromoItemHolder.PromoLargeItemHolder) {
            holder.bind(item)
        } else if (holder is PromoItemHolder.PromoMediumItemHolder) {
            // The check is posted, so it runs after bind below has filled the content it measures.
            measureWidthHeightItemHolder(holder)
            holder.bind(item)
        } else if (holder is PromoItemHolder.PromoMediumNoImageItemHolder) {
            measureWidthHeightItemHolder(holder)
            holder.bind(item)
        }
    }

    // After layout, grows the item's height when its content measures taller than the current height.
    private fun measureWidthHeightItemHolder(itemHolder: PromoItemHolder) {
        // The post waits until itemView has been laid out, so width holds the real on-screen value
        // and not 0.
        itemHolder.itemView.post {
            // EXACTLY fixes the width at the current width, so the content wraps as it does on
            // screen.
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                itemHolder.itemView.width, View.MeasureSpec.EXACTLY
            )
            // UNSPECIFIED lets the content report its full natural height.
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED
            )
            itemHolder.itemView.measure(widthMeasureSpec, heightMeasureSpec)
            // Height only grows here. For example, a height of 200 with a measured 260 becomes
            // 260, while a measured 180 leaves it at 200. Reassigning layoutParams then requests a
            // new layout.
            if (itemHolder.itemView.measuredHeight > itemHolder.itemView.height) {
                itemHolder.itemView.layoutParams.let { layoutParams ->
                    layoutParams.height = itemHolder.itemView.measuredHeight
                    itemHolder.itemView.layoutParams = layoutParams
                }
            }
        }
    }
}
