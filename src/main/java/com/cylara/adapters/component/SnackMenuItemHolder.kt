package com.cylara.adapters.component

import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.databinding.TileSnackMenuItemBinding
import com.cylara.model.modules.SnackItem
import com.cylara.views.setGone

/** One row of the snack menu: the label, a red live dot when asked for, and a divider between rows. */
internal class SnackMenuItemHolder(private val binding: TileSnackMenuItemBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: SnackItem, isFirst: Boolean, isLast: Boolean, listener: OnItemClickListener) {
        binding.titleTextView.text = item.label
        binding.root.contentDescription = listOfNotNull(item.label, item.accessibilityType.takeIf { it.isNotEmpty() }).joinToString(", ")
        binding.liveDot.setGone(item.showRedLabel != true)
        // The divider separates rows, so the last row has none.
        binding.divider.setGone(isLast)
        // The first row is set in from the screen edge.
        val start = if (isFirst) binding.root.resources.getDimensionPixelSize(R.dimen.snack_item_first_padding_left) else 0
        binding.root.setPaddingRelative(start, binding.root.paddingTop, binding.root.paddingEnd, binding.root.paddingBottom)
        // The position is read on click so it stays right after the list changes.
        binding.root.setOnClickListener { listener.itemClicked(bindingAdapterPosition) }
    }
}
