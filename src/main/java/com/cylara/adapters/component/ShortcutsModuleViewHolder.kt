/*
 * Shows a shortcuts module as a header above a RecyclerView of shortcut tiles. bind sets the
 * header and swaps in a new adapter built from the module's non-null items. Each tile's holder
 * shows its shortcut's header and image. When tapped, a tile posts a front-routing event with the
 * shortcut's id.
 */
package com.cylara.adapters.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.model.modules.ShortcutItem
import com.cylara.model.modules.ShortcutsModule
import com.cylara.views.AspectRatioImageView

public class ShortcutsModuleViewHolder(
    private val module: ShortcutsModule
) : ComponentItem(
    0L,
    0L,
    R.layout.tile_horizontal_list_module
),
    ComponentBinding {

    private var itemView: View? = null

    override fun bind(view: View) {
        itemView = view

        view.findViewById<AppCompatTextView>(R.id.itemview_text).text = module.header

        (module.items)?.filterNotNull().orEmpty().let { items ->
            // false lets the new adapter reuse the existing item views instead of recycling
            // them all first. An empty list still replaces the previous module's adapter.
            view.findViewById<RecyclerView>(R.id.subitems).swapAdapter(ShortcutsAdapter(items), false)
        }
    }

    /**
     * Declared inner so it can build ShortcutHolder, which is itself inner and needs the enclosing
     * instance.
     */
    private inner class ShortcutsAdapter(private val shortcuts: List<ShortcutItem>) : RecyclerView.Adapter<ShortcutHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.tile_shortcuts_module_item, parent, false)
            return ShortcutHolder(view)
        }

        override fun getItemCount(): Int = shortcuts.size

        override fun onBindViewHolder(holder: ShortcutHolder, position: Int) {
            holder.bind(shortcuts[position])
        }

    }

    internal inner class ShortcutHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(shortcut: ShortcutItem) {
            // A missing header becomes an empty string, so a recycled tile doesn't keep the
            // previous shortcut's title.
            itemView.findViewById<AppCompatTextView>(R.id.shortcut_title).text = shortcut.header ?: ""
            itemView.findViewById<AspectRatioImageView>(R.id.itemview_icon).setImage(shortcut.tease)
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    // A shortcut with no id does nothing when tapped. The listener is reset on
                    // every bind, so a recycled holder routes to its current shortcut.
                    shortcut.id?.let { AppModule.eventBus.post(MainActivity.RouteFrontEvent(it)) }
                }
            })
        }
    }
}
