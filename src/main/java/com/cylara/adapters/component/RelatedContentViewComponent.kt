/*
 * Shows only the first item of a related content list in a single item view. The view is hidden
 * when the list is null or empty.
 */
package com.cylara.adapters.component

import android.view.View

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.views.RelatedContentItemView
import androidx.core.view.isGone

class RelatedContentViewComponent(
    private val relatedContent: List<ContentItem>?,
    viewId: Int = R.id.related_content_view
) : Component<RelatedContentItemView>(viewId, RelatedContentItemView::class.java) {

    override fun onBind(view: RelatedContentItemView) {
        val item = relatedContent?.firstOrNull()
        if (item != null) {
            view.bind(item)
        }
        view.isGone = item == null
        // The listener is replaced on every bind. Without an item, a click posts nothing.
        view.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                item?.let {
                    AppModule.eventBus.post(MainActivity.RouteContentItemEvent(it))
                }
            }
        })
    }
}
