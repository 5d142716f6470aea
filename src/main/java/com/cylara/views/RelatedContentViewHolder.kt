/*
 * Wraps a RelatedContentView for RecyclerView, passing each bind straight to the wrapped view so
 * an adapter can reuse rows.
 */
package com.cylara.views

import androidx.recyclerview.widget.RecyclerView

import com.cylara.model.structures.ContentItem

/**
 * View holder for the RelatedContentView
 */
class RelatedContentViewHolder(private val contentView: RelatedContentView) :
    RecyclerView.ViewHolder(contentView) {
    fun bind(content: ContentItem) = contentView.bind(content)
}
