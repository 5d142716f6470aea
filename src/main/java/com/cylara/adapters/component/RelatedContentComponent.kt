/*
 * Binds a RecyclerView to a related content list. The adapter and layout manager are created only
 * when one of them is missing, so a rebound view keeps both and just gets the new list. Large
 * layouts scroll horizontally, others vertically.
 */
package com.cylara.adapters.component

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylara.adapters.RelatedContentsAdapter
import com.cylara.model.structures.ContentItem
import com.cylara.R

class RelatedContentComponent(
    private val relatedContent: List<ContentItem>?,
    viewId: Int = R.id.related_content_table
) : Component<RecyclerView>(viewId, RecyclerView::class.java) {

    override fun onBind(view: RecyclerView) {
        if (view.adapter == null || view.layoutManager == null) {
            view.adapter = RelatedContentsAdapter()
            view.layoutManager = LinearLayoutManager(view.context, if (view.context.resources.getBoolean(com.cylara.R.bool.isLargeLayout)) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL, false)
        }
        (view.adapter as? RelatedContentsAdapter)?.setRelatedContent(relatedContent)
    }
}
