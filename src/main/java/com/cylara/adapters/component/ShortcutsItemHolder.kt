/*
 * Binds shortcut items into three view holder variants that share one sealed base. Each variant's
 * bind fills the title, and the large and small variants also load an image. Each then installs a
 * click listener that posts a route event for the item id and reports the click with a location
 * label and a one-based position. The text-only variant may shorten its title and shows no image.
 */
package com.cylara.adapters.component

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.databinding.TileShortcutsModuleLargeItemBinding
import com.cylara.databinding.TileShortcutsModuleSmallItemBinding
import com.cylara.databinding.TileShortcutsModuleTextOnlyItemBinding
import com.cylara.image.NBCImageView
import com.cylara.injection.AppModule
import com.cylara.model.modules.ShortcutItem
import com.cylara.utils.NBCStringUtils

internal sealed class ShortcutsItemHolder protected constructor(binding: ViewBinding) :
    RecyclerView.ViewHolder(binding.root) {

    protected fun bindItemHeader(title: String?, headerTextView: TextView) {
        headerTextView.text = title.orEmpty()
    }

    protected fun bindItemTease(item: ShortcutItem, teaseImageView: NBCImageView) {
        // The imageURL object wins; item.tease is used when imageURL is null or its getUrl() gives
        // null.
        val teaseUrl = item.imageURL?.getUrl() ?: item.tease
        teaseImageView.setImage(teaseUrl)
    }

    /**
     * The position is the one read when bind ran. For example, position 2 with id "abc" is tracked
     * as "3:abc".
     */
    protected fun bindClickListener(id: String?, view: View, location: String, position: Int) {
        view.setOnClickListener {
            // A null id skips routing, but the click is still tracked, with the item reading like
            // "1:null".
            id?.let { AppModule.eventBus.post(MainActivity.RouteFrontEvent(it)) }

            AppModule.eventTracker.trackClickModalEvent(
                location = location,
                item = "${position + 1}:${id}"
            )
        }
    }

    class ShortcutsLargeItemHolder(private val binding: TileShortcutsModuleLargeItemBinding) :
        ShortcutsItemHolder(binding) {
        
        fun bind(item: ShortcutItem) = with(binding) {
            bindItemHeader(item.header, shortcutTitle)
            bindItemTease(item, itemviewIcon)
            bindClickListener(item.id, root, "shortcut_large", bindingAdapterPosition)
        }
    }

    class ShortcutsSmallItemHolder(private val binding: TileShortcutsModuleSmallItemBinding) :
        ShortcutsItemHolder(binding) {
        
        fun bind(item: ShortcutItem) = with(binding) {
            bindItemHeader(item.header, shortcutTitle)
            bindItemTease(item, itemviewIcon)
            bindClickListener(item.id, root, "shortcut_small", bindingAdapterPosition)
        }
    }

    class ShortcutsTextOnlyItemHolder(private val binding: TileShortcutsModuleTextOnlyItemBinding) :
        ShortcutsItemHolder(binding) {
        
        fun bind(item: ShortcutItem) = with(binding) {
            // Only a non-empty header goes through appendEllipsisBasedOnMaxLength, with the limit
            // taken from an integer resource. A null header passes through unchanged, and
            // bindItemHeader turns it into "".
            val headerTitle = if (item.header.isNullOrEmpty().not()) {
                NBCStringUtils.appendEllipsisBasedOnMaxLength(item.header.orEmpty(),
                    AppModule.context.resources.getInteger(R.integer.shortcut_text_only_title_max_length))
            } else item.header

            bindItemHeader(headerTitle, shortcutTitle)
            bindClickListener(item.id, root, "shortcut_textonly", bindingAdapterPosition)
        }
    }
}
