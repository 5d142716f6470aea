/*
 * Feeds a list of shortcut items to a RecyclerView. One holder layout, chosen from the subtype
 * given at construction, is used for the whole list, and onBindViewHolder dispatches each item to
 * that holder's bind.
 */
package com.cylara.adapters.component

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.databinding.TileShortcutsModuleLargeItemBinding
import com.cylara.databinding.TileShortcutsModuleSmallItemBinding
import com.cylara.databinding.TileShortcutsModuleTextOnlyItemBinding
import com.cylara.model.modules.ShortcutItem
import com.cylara.model.modules.ShortcutsModule

internal class ShortcutsAdapter(
    private var shortcuts: List<ShortcutItem>,
    private val subtype: ShortcutsModule.SubType
) : RecyclerView.Adapter<ShortcutsItemHolder>() {

    /**
     * viewType is ignored because every row in one adapter shares the subtype. The mapping matches
     * ShortcutsHolder, which picks the module layout from the same subtype.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutsItemHolder = when (subtype) {
        ShortcutsModule.SubType.LARGE -> ShortcutsItemHolder.ShortcutsLargeItemHolder(
            TileShortcutsModuleLargeItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
        ShortcutsModule.SubType.SMALL -> ShortcutsItemHolder.ShortcutsSmallItemHolder(
            TileShortcutsModuleSmallItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
        ShortcutsModule.SubType.TEXT_ONLY -> ShortcutsItemHolder.ShortcutsTextOnlyItemHolder(
            TileShortcutsModuleTextOnlyItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
        // UNDEFINED falls back to the large item layout, as the module layout does.
        ShortcutsModule.SubType.UNDEFINED -> ShortcutsItemHolder.ShortcutsLargeItemHolder(
            TileShortcutsModuleLargeItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * The count follows the list passed in. ShortcutsHolder passes only non-null items, so it
     * never contains nulls from the module.
     */
    override fun getItemCount() = shortcuts.size

    override fun onBindViewHolder(holder: ShortcutsItemHolder, position: Int) {
        val item = shortcuts[position]
        // The holder type was fixed by subtype in onCreateViewHolder, so the branch taken here
        // always matches that subtype.
        when (holder) {
            is ShortcutsItemHolder.ShortcutsSmallItemHolder -> holder.bind(item)
            is ShortcutsItemHolder.ShortcutsLargeItemHolder -> holder.bind(item)
            is ShortcutsItemHolder.ShortcutsTextOnlyItemHolder -> holder.bind(item)
        }
    }
}
