/*
 * Shows related content items in a grid inside this frame, and hides itself when the list is null
 * or empty. Otherwise it creates the adapter and a GridLayoutManager on the first non-empty bind,
 * reuses them on later binds, and passes the list to the adapter.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.cylara.R
import com.cylara.adapters.RelatedContentAdapter
import com.cylara.databinding.RelatedContentContainerBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem

class RelatedContentContainer(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {

    private val binding = RelatedContentContainerBinding.inflate(LayoutInflater.from(context), this, true)

    fun bind(relatedContent: List<ContentItem>?) {
        // Both null and empty lists give hide true, and the block below is skipped, so the
        // adapter's earlier data and the layout manager stay as they were.
        val hide = relatedContent.isNullOrEmpty()
        setGone(hide)

        if (relatedContent?.isNotEmpty() == true) {
            if (binding.relatedContentTable.adapter == null) {
                binding.relatedContentTable.adapter = RelatedContentAdapter()
            }

            val isLargeLayout = AppModule.context.resources.getBoolean(R.bool.isLargeLayout)

            // On large layouts each item gets its own column, so three items give spanCount 3 and
            // sit in one row; otherwise every item stacks in a single column.
            val spanCount = if (isLargeLayout) relatedContent.size else 1

            if (binding.relatedContentTable.layoutManager == null) {
                binding.relatedContentTable.layoutManager = GridLayoutManager(AppModule.context, spanCount)
            }
            else
            {
                // An existing GridLayoutManager is reused, and its span count is only rewritten on
                // large layouts when it differs from the item count.
                if (isLargeLayout && (binding.relatedContentTable.layoutManager as GridLayoutManager).spanCount != spanCount) {
                    (binding.relatedContentTable.layoutManager as GridLayoutManager).spanCount = spanCount
                }
            }

            (binding.relatedContentTable.adapter as? RelatedContentAdapter)?.setRelatedContent(relatedContent)
        }
    }
}
