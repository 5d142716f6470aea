package com.cylara.adapters.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.adapters.component.SectionAdapter
import com.cylara.injection.AppModule

/** Spacing between the items of a section module's grid; subclasses say how much goes below each. */
abstract class BaseSectionItemDecoration : RecyclerView.ItemDecoration() {

    protected val spacing by lazy {
        AppModule.context.resources.getDimension(R.dimen.section_spacing).toInt()
    }

    abstract fun getBottom(position: Int, itemCount: Int, hasLede: Boolean): Int

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter
        // A view being removed has no position.
        if (position < 0 || adapter == null) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val hasLede = (adapter as? SectionAdapter)?.hasLede ?: false
        outRect.set(0, 0, 0, getBottom(position, adapter.itemCount, hasLede))
    }
}
