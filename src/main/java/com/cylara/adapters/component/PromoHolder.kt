/*
 * Binds a promo module tile, made of a header area filled by a branding header binder and a
 * horizontal RecyclerView fed by a PromoAdapter of the module's non-null items. bind assigns the
 * binding field before it calls setupPromoHeaderBinder, which reads that field.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.core.view.ViewCompat
import com.cylara.R
import com.cylara.databinding.TilePromoModuleBinding
import com.cylara.model.modules.PromoModule
import com.cylara.views.setGone

class PromoHolder(
    private val module: PromoModule,
    private val accentColor: String?,
) : ComponentItem(0L, 0L, R.layout.tile_promo_module), ComponentBinding {

    /**
     * Assigned at the start of each bind; reading it before the first bind throws.
     */
    private lateinit var binding: TilePromoModuleBinding
    private val headerBinder = BrandingHeaderBinder()

    override fun bind(view: View) {
        binding = TilePromoModuleBinding.bind(view)
        setupPromoHeaderBinder()

        val items = module.items?.filterNotNull()

        with(binding.tileHorizontalList.subitems) {
            // The list is hidden when items is null, empty or made only of null entries.
            this.setGone(items.isNullOrEmpty())
            items?.let {
                if (it.isNotEmpty()) {
                    // With nested scrolling turned off, the inner list does not dispatch its
                    // scrolls to a nested-scrolling parent.
                    ViewCompat.setNestedScrollingEnabled(binding.tileHorizontalList.subitems, false)
                    binding.tileHorizontalList.subitems.adapter = PromoAdapter(it, module.subType)
                }
            }
        }
    }

    private fun setupPromoHeaderBinder() {
        with(binding.tileHorizontalList) {
            // The header container is hidden only when both header and branding are null or empty.
            if (module.header.isNullOrEmpty() && module.branding.isNullOrEmpty())
                tileHorizontalHeaderContainer.setGone(true)
            else {
                tileHorizontalHeaderContainer.setGone(false)
                headerBinder.bindAndReturnHeaderDescription(
                    headerView = header.itemviewText,
                    header = module.header,
                    logoView = header.logo,
                    branding = module.brandingData,
                    primaryLineView = header.decoration.primaryLine,
                    pageAccentColor = accentColor
                )
                // In this branch the secondary header is always hidden and the primary header is
                // always shown.
                headerSecondary.root.setGone(true)
                header.root.setGone(false)
            }
            module.items?.size
        }
    }
}
