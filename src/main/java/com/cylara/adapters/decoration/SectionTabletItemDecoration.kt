package com.cylara.adapters.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Tablet section grid: the lede has a row of its own, the other items go two to a row, or the last
 * three share a row when their number is odd (see SectionHolder's span sizes). Items side by side
 * are split by the spacing; the last row has no gap below.
 */
open class SectionTabletItemDecoration : BaseSectionItemDecoration() {

    override fun getBottom(position: Int, itemCount: Int, hasLede: Boolean): Int {
        val others = itemCount - if (hasLede) 1 else 0
        val lastRowSize = if (others % 2 == 1) minOf(3, others) else minOf(2, others)
        return if (position >= itemCount - lastRowSize) 0 else spacing
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: return
        if (params.spanIndex < 0) return
        // Half the spacing on each inner side, none on the outer edges.
        if (params.spanIndex > 0) outRect.left = spacing / 2
        if (params.spanIndex + params.spanSize < spanCount) outRect.right = spacing / 2
    }
}
