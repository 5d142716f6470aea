package com.cylara.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.databinding.TileDiscoverItemBinding
import com.cylara.fragments.DiscoverFragment
import com.cylara.injection.AppModule
import com.cylara.model.modules.DiscoverModule
import com.cylara.views.setGone

/**
 * The Discover grid: one card per channel with its image, its name and the headline of its first
 * item. The card opens the channel; the headline opens that item.
 */
class DiscoverAdapter(private val modules: List<DiscoverModule>) : RecyclerView.Adapter<DiscoverAdapter.CardHolder>() {

    class CardHolder(val binding: TileDiscoverItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = modules.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder =
        CardHolder(TileDiscoverItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val module = modules[position]
        val headline = module.items?.firstOrNull()?.headline
        with(holder.binding) {
            discoverChannelNameTextView.text = module.header
            itemviewIcon.setImage(module.imageURL?.getUrl())
            discoverChannelHeadlineTextView.text = headline
            discoverChannelHeadlineTextView.setGone(headline.isNullOrEmpty())
            discoverDivider.setGone(headline.isNullOrEmpty())
            discoverChannelHeadlineTextView.setOnClickListener {
                AppModule.eventBus.post(DiscoverFragment.DicoverCardHeadLineItemEvent(module))
            }
            root.setOnClickListener {
                // A card without an id has nowhere to go.
                module.id?.let { AppModule.eventBus.post(DiscoverFragment.DicoverCardItemEvent(it)) }
            }
        }
    }
}
