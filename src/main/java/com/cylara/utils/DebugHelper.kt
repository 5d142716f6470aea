/*
 * Keeps an on-screen debug log. Each MessageEvent is stamped with the current time and put at the
 * top of the adapter's list, and each DisplayEvent shows or hides debugView. Both handlers touch
 * views or adapter data, so they belong on the main thread.
 */
package com.cylara.utils

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class DebugHelper {
    private var debugView: RecyclerView? = null
    /**
     * The no-argument SimpleDateFormat uses the default pattern and locale.
     */
    private var timeForDebug: SimpleDateFormat = SimpleDateFormat()
    private var debugAdapter: DebugAdapter = DebugAdapter()

    class DisplayEvent {
        var display = false
            private set
    }

    class MessageEvent(val message:String)

    class DebugViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    class DebugAdapter : RecyclerView.Adapter<DebugViewHolder>() {
        var items: MutableList<String> = ArrayList()
            private set

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DebugViewHolder {
            // Rows are plain TextViews in the debug_text colour.
            val tv = TextView(parent.context).apply {
                setTextColor(ContextCompat.getColor(context, R.color.debug_text))
            }
            return DebugViewHolder(tv)
        }

        override fun onBindViewHolder(vh: DebugViewHolder, position: Int) {
            vh.textView.text = items[position]            
        }

        override fun getItemCount(): Int = items.size
    }

    fun onEventMainThread(event: DisplayEvent) {
        // With no debugView set, the event is ignored.
        debugView?.let { it.visibility = if (event.display) View.VISIBLE else View.GONE } ?: run { return }
    }
    
    fun onEventMainThread(event: MessageEvent) {
        // Uses timeForDebug and debugAdapter, which are initialised when the helper is created.
        debugAdapter.items.add(0,"[${timeForDebug.format(Date())}] ${event.message}")
        // Inserting at index 0 shifts every row, so the whole list is rebound; entries are never
        // removed.
        debugAdapter.notifyDataSetChanged()
    }

}
