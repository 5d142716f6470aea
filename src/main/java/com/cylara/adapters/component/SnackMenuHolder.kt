/*
 * Binds a snack menu module into its tile. The header row is set first, then a nested list shows
 * the non-null items through a new SnackMenuAdapter. The root's accessibility label joins the
 * header description with the item count.
 */
package com.cylara.adapters.component

import android.view.View

import androidx.core.view.ViewCompat

import com.cylara.R
import com.cylara.databinding.TileSnackMenuModuleBinding
import com.cylara.injection.AppModule
import com.cylara.model.modules.SnackMenuModule
import com.cylara.views.setGone

internal class SnackMenuHolder(
    private val module: SnackMenuModule,
    private val accentColor: String?
) : ComponentItem(0L, 0L, R.layout.tile_snack_menu_module), ComponentBinding, Scrollable {

    /**
     * This is assigned at the start of bind, and bindHeader reads it, so bindHeader must only run
     * after that assignment.
     */
    private lateinit var binding: TileSnackMenuModuleBinding
    private val headerBinder: BrandingHeaderBinder = BrandingHeaderBinder()

    override fun bind(view: View) {
        binding = TileSnackMenuModuleBinding.bind(view)

        bindHeader()

        // Null entries are dropped, and the list is hidden when nothing remains or items is null.
        val validItems = module.items?.filterNotNull()
        binding.subitems.setGone(validItems.isNullOrEmpty())
        validItems?.let {
            if (it.isNotEmpty()) {
                ViewCompat.setNestedScrollingEnabled(binding.subitems, false)
                // Passing false keeps the existing item views for reuse instead of removing them
                // before the new adapter takes over.
                binding.subitems.swapAdapter(SnackMenuAdapter(it), false)
            }
        }
    }

    private fun bindHeader() = binding.run {
        var headerAccessibilityLabel: String? = null
        // The row is hidden only when both header and branding are null or empty, and then the
        // label stays null. The binder itself receives brandingData, not branding.
        if (module.header.isNullOrEmpty() && module.branding.isNullOrEmpty()) {
            tileHorizontalHeaderContainer.setGone(true)
        } else {
            headerAccessibilityLabel = headerBinder.bindAndReturnHeaderDescription(
                    headerView = headerSecondary.itemviewText,
                    header = module.header,
                    logoView = headerSecondary.logo,
                    branding = module.brandingData,
                    null,
                    pageAccentColor = accentColor
            )
            tileHorizontalHeaderContainer.setGone(false)
        }
        root.contentDescription = AppModule.context.getString(
                R.string.accessibility_label_module,
                headerAccessibilityLabel.orEmpty(),
                module.items?.size ?: 0
        )
    }
}
