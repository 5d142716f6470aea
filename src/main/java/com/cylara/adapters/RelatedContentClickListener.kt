package com.cylara.adapters

import android.view.View

import com.cylara.activities.MainActivity
import com.cylara.model.structures.ContentItem
import com.cylara.views.RelatedContentViewHolder

// Routes a click on a related content item to the item at the bound position
internal class RelatedContentClickListener(
        private val list: List<*>,
        private val adapter: RelatedContentsAdapter,
        holder: RelatedContentViewHolder,
        private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Uses the position captured when the listener was built. An element that is not a
        // ContentItem throws ClassCastException here.
        adapter.eventBus.post(MainActivity.RouteContentItemEvent(list[position] as ContentItem))
    }

}
