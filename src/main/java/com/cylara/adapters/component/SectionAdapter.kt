/*
 * Shows a list of ContentItems as section tiles, choosing one of four layouts per position.
 * getItemViewType chooses lede or content from the position and layout flags, and teased or not
 * from whether the item's tease is null. onCreateViewHolder turns that ordinal into a holder, and
 * onBindViewHolder dispatches to that holder's bind. hasLede reports whether position 0 was given
 * a lede type.
 */
package com.cylara.adapters.component

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.databinding.TileContentItemBinding
import com.cylara.databinding.TileContentItemNoTeaseBinding
import com.cylara.databinding.TileLedeItemBinding
import com.cylara.databinding.TileLedeItemNoTeaseBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem

class SectionAdapter(private val items: List<ContentItem>, private val hasModuleHeader: Boolean) :
    RecyclerView.Adapter<SectionItemHolder>() {

    /**
     * Read once from the app-wide context's resources, not the parent view's context.
     */
    private val isLargeLayout: Boolean = AppModule.context.resources.getBoolean(R.bool.isLargeLayout)

    /**
     * View types are these ordinals; both the producer and the consumer use ordinal, so reordering
     * stays consistent.
     */
    enum class SectionType {
        TILE_LEDE_ITEM_NO_TEASE,
        TILE_LEDE_ITEM,
        TILE_CONTENT_ITEM,
        TILE_CONTENT_ITEM_NO_TEASE,
    }

    /**
     * Runs during construction and reads items[0], so an empty list throws here; it must stay
     * below isLargeLayout, or that flag reads as false.
     */
    val hasLede = getItemViewType(0).let {
        it == SectionType.TILE_LEDE_ITEM.ordinal || it == SectionType.TILE_LEDE_ITEM_NO_TEASE.ordinal
    }

    /**
     * Any viewType that matches none of the first three falls through to the no-tease content
     * holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionItemHolder {
        return if (viewType == SectionType.TILE_LEDE_ITEM_NO_TEASE.ordinal) {
            SectionItemHolder.LedeItemNoTeaseHolder(
                TileLedeItemNoTeaseBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
        } else if (viewType == SectionType.TILE_LEDE_ITEM.ordinal) {
            SectionItemHolder.LedeItemHolder(
                TileLedeItemBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
        } else if (viewType == SectionType.TILE_CONTENT_ITEM.ordinal) {
            SectionItemHolder.ContentItemHolder(
                TileContentItemBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
        } else {
            SectionItemHolder.ContentItemNoTeaseHolder(
                TileContentItemNoTeaseBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: SectionItemHolder, position: Int) {
        val item = items[position]
        with(holder) {
            when (this) {
                is SectionItemHolder.LedeItemNoTeaseHolder -> bind(item)
                is SectionItemHolder.LedeItemHolder -> bind(item)
                is SectionItemHolder.ContentItemHolder -> bind(item)
                is SectionItemHolder.ContentItemNoTeaseHolder -> bind(item)
                else -> {}
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // The lede applies at position 0 on a small layout, or on a large one only with a module
        // header. Example: large layout, no header, item 0 teased gives TILE_CONTENT_ITEM, ordinal
        // 2.
        return if (position == 0 && (!isLargeLayout || (isLargeLayout && hasModuleHeader))) {
            if (items[position].tease != null) {
                SectionType.TILE_LEDE_ITEM
            } else {
                SectionType.TILE_LEDE_ITEM_NO_TEASE
            }
        } else {
            if (items[position].tease != null) {
                SectionType.TILE_CONTENT_ITEM
            } else {
                SectionType.TILE_CONTENT_ITEM_NO_TEASE
            }
        }.ordinal
    }
}
