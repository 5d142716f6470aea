package com.cylara.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.activities.MainActivity
import com.cylara.databinding.RelatedContentViewBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem

/** The related-content rows under a tile; a tap opens the related item. */
class RelatedContentAdapter : RecyclerView.Adapter<RelatedContentAdapter.ItemHolder>() {

    class ItemHolder(val binding: RelatedContentViewBinding) : RecyclerView.ViewHolder(binding.root)

    private var items: List<ContentItem> = emptyList()

    /** Where a tap on a row is posted. */
    val eventBus get() = AppModule.eventBus

    fun setRelatedContent(relatedContent: List<ContentItem>?) {
        items = relatedContent.orEmpty()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        ItemHolder(RelatedContentViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        holder.binding.relatedContentView.bind(item)
        holder.binding.root.setOnClickListener {
            eventBus.post(MainActivity.RouteContentItemEvent(item))
        }
    }
}

/** The component framework's name for the same adapter. */
typealias RelatedContentsAdapter = RelatedContentAdapter
