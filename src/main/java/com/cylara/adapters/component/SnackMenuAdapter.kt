/*
 * Shows a fixed list of snack items in a RecyclerView, giving each holder its item, first and last
 * flags and one shared click listener.
 */
package com.cylara.adapters.component

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylara.activities.MainActivity
import com.cylara.databinding.TileSnackMenuItemBinding
import com.cylara.injection.AppModule
import com.cylara.model.modules.SnackItem

internal class SnackMenuAdapter(
    private val items: List<SnackItem>
) : RecyclerView.Adapter<SnackMenuItemHolder>() {

    /**
     * One listener serves every holder and maps the clicked position back to items. If an item has
     * neither a url nor an id, the click does nothing.
     */
    private var itemClickListener = object : OnItemClickListener {
        override fun itemClicked(position: Int) {
            // a url takes precedence over the item id
            items[position].url?.let {
                AppModule.eventBus.post(MainActivity.LoadItemByUrl(it))
                // This is a non-local return out of itemClicked, allowed because let is inline, so
                // the id is not also posted.
                return
            }
            items[position].id?.let {
                AppModule.eventBus.post(MainActivity.RouteFrontEvent(it))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SnackMenuItemHolder {
        val viewBinding = TileSnackMenuItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
        return SnackMenuItemHolder(viewBinding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SnackMenuItemHolder, position: Int) {
        // In a list of three, position 0 gets first = true and position 2 gets last = true. A
        // single item gets both.
        holder.bind(
                items[position],
                position == 0,
                position == items.size - 1,
                itemClickListener
        )
    }
}
