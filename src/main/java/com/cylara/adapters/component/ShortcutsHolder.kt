/*
 * Binds a shortcuts module into a component view. The layout id is chosen from the subtype at
 * construction, and bind reads the same subtype again to pick the matching binding class. It then
 * takes the shared horizontal-list binding inside that layout. From there it shows or hides the
 * header area, chooses the primary or secondary header, and writes an accessibility description
 * that counts the shortcuts. Last, it hands the non-null items to a ShortcutsAdapter. Because
 * binding is lateinit, bind must run before anything reads it.
 */
package com.cylara.adapters.component

import android.view.View
import com.cylara.R
import com.cylara.databinding.TileHorizontalListModuleBinding
import com.cylara.databinding.TileLargeShortcutModuleBinding
import com.cylara.databinding.TileSmallShortcutModuleBinding
import com.cylara.databinding.TileTextOnlyShortcutModuleBinding
import com.cylara.injection.AppModule
import com.cylara.model.modules.ShortcutsModule
import com.cylara.views.setGone

/**
 * The layout id is resolved from the module before the object exists, so it must agree with the
 * binding chosen later in bind.
 */
class ShortcutsHolder(
    private val module: ShortcutsModule,
    private val accentColor: String?
) : ComponentItem(
    0L,
    0L,
    getShortcutModuleLayout(module)
), ComponentBinding {

    /**
     * This is assigned only in bind, and setupShortcutsHeaderBinder reads it, so bind must set it
     * first.
     */
    private lateinit var binding: TileHorizontalListModuleBinding
    private val headerBinder = BrandingHeaderBinder()

    override fun bind(view: View) {
        // This mapping mirrors getShortcutModuleLayout; if the two diverge, the binding class
        // would look for views the inflated layout does not have.
        binding = when (module.subType) {
            ShortcutsModule.SubType.LARGE -> TileLargeShortcutModuleBinding.bind(view).tileHeaderModule
            ShortcutsModule.SubType.SMALL -> TileSmallShortcutModuleBinding.bind(view).tileHeaderModule
            ShortcutsModule.SubType.TEXT_ONLY -> TileTextOnlyShortcutModuleBinding.bind(view).tileHeaderModule
            ShortcutsModule.SubType.UNDEFINED -> TileLargeShortcutModuleBinding.bind(view).tileHeaderModule
        }
        // Nulls are dropped, and an empty result becomes null. For example, [null, null] filters
        // to an empty list, which becomes null, so the list is hidden.
        val items = module.items?.filterNotNull().takeIf { !it.isNullOrEmpty() }

        setupShortcutsHeaderBinder()

        // When there are no items the list is hidden and the previous adapter is left in place.
        binding.subitems.setGone(items == null)

        if (items != null) {
            binding.subitems.adapter = ShortcutsAdapter(items, module.subType)
        }
    }

    private fun setupShortcutsHeaderBinder() {
        //Set Headers if any
        val headerDescription = if (module.header.isNullOrEmpty() && module.branding.isNullOrEmpty()) {
            // A header appears only when header text or branding is present; otherwise
            // headerDescription is null.
            binding.tileHorizontalHeaderContainer.setGone(true)
            null
        } else {
            // The if-else is an expression, so headerDescription takes whatever
            // bindAndReturnHeaderDescription returns for the chosen style.
            binding.tileHorizontalHeaderContainer.setGone(false)

            //Text only modules use the secondary header
            if (module.subType == ShortcutsModule.SubType.TEXT_ONLY) {
                //Hide Header
                binding.headerSecondary.root.setGone(false)
                // Only one of the two header styles is visible at a time. Text-only modules show
                // the secondary header, which gets the root view rather than the accent line and
                // color.
                binding.header.root.setGone(true)

                //Show Secondary
                headerBinder.bindAndReturnHeaderDescription(
                    binding.headerSecondary.itemviewText,
                    module.header,
                    binding.headerSecondary.logo,
                    module.brandingData,
                    binding.root
                )

            } else {
                //Hide Secondary
                binding.headerSecondary.root.setGone(true)
                // Every other subtype shows the primary header, which also gets the decoration
                // line and accentColor.
                binding.header.root.setGone(false)

                //Show Header
                headerBinder.bindAndReturnHeaderDescription(
                    binding.header.itemviewText,
                    module.header,
                    binding.header.logo,
                    module.brandingData,
                    binding.header.decoration.primaryLine,
                    accentColor
                )
            }
        }

        // Counts only the non-null entries of module.items, matching the shown shortcuts; with no
        // header text the description part is empty.
        binding.root.contentDescription = AppModule.context.getString(
            R.string.accessibility_label_module,
            headerDescription ?: "",
            module.items?.count { it != null } ?: 0
        )
    }

    companion object {
        /**
         * This is used at construction to pick the layout. UNDEFINED shares the large layout, as
         * bind's binding choice and the adapter's item layout do.
         */
        fun getShortcutModuleLayout(module: ShortcutsModule): Int {
            return when (module.subType) {
                ShortcutsModule.SubType.LARGE -> R.layout.tile_large_shortcut_module
                ShortcutsModule.SubType.SMALL -> R.layout.tile_small_shortcut_module
                ShortcutsModule.SubType.TEXT_ONLY -> R.layout.tile_text_only_shortcut_module
                ShortcutsModule.SubType.UNDEFINED -> R.layout.tile_large_shortcut_module
            }
        }
    }
}
