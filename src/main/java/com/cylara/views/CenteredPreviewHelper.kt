/*
 * Picks the child under the recycler view's centre point and hands its adapter position to
 * findAndPlayVideoComponent.
 */
package com.cylara.views

import androidx.recyclerview.widget.RecyclerView
import com.cylara.adapters.core.BasicAdapter

class CenteredPreviewHelper : PreviewHelper() {

    override fun checkForPreview(): Boolean {
        recyclerView?.let { rv ->
            rv.findChildViewUnder((rv.width / 2).toFloat(), (rv.height / 2).toFloat())?.also { child ->
                val index = rv.getChildAdapterPosition(child)
                (rv.adapter as? BasicAdapter<*, *>)?.also { adapter ->
                    return findAndPlayVideoComponent(index, adapter)
                }
            }
        }
        // Reached with no recycler view, no child at the centre, or an adapter that is not a
        // BasicAdapter.
        return false
    }

}
