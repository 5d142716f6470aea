/*
 * Sets RecyclerView item offsets for a list of modules, with vertical gaps chosen by each item's
 * module type, the type of the item after it and whether it counts as the first module.
 * getItemOffsets maps adapter view types to ModuleType through LayoutMapper, then asks the
 * overridable getTopOffset and getBottomOffset for the vertical values, while left and right come
 * from offsets or defaultOffset. The dimensions are lazy, but the offset rectangles read them
 * during construction, so AppModule.context must be ready then.
 */
package com.cylara.adapters.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.injection.AppModule

@Suppress("MagicNumber")
open class BaseItemDecoration : RecyclerView.ItemDecoration() {

    /**
     * Each dimension is turned into whole pixels by toInt, which drops the fraction, so 12.75
     * becomes 12.
     */
    private val bannerBottomSpacing by lazy {
        AppModule.context.resources.getDimension(R.dimen.banner_spacing_bottom).toInt()
    }
    private val bannerTopSpacing by lazy {
        AppModule.context.resources.getDimension(R.dimen.banner_spacing_top).toInt()
    }
    private val bannerFirstModuleTopSpacing by lazy {
        AppModule.context.resources.getDimension(R.dimen.banner_spacing_top_first).toInt()
    }

    private val marqueeTopSpacing by lazy {
        AppModule.context.resources.getDimension(R.dimen.marquee_padding_top).toInt()
    }

    private val spacing by lazy {
        AppModule.context.resources.getDimension(R.dimen.modules_spacing).toInt()
    }

    private val shortcutFirstModuleSapcing by lazy {
        AppModule.context.resources.getDimension(R.dimen.shortcut_first_module_spacing).toInt()
    }

    private val snackMenuFirstModuleSpacing by lazy {
        AppModule.context.resources.getDimension(R.dimen.snack_menu_first_module_spacing).toInt()
    }

    private val heroFirstModuleSpacing by lazy {
        AppModule.context.resources.getDimension(R.dimen.hero_first_module_spacing).toInt()
    }

    protected val firstModuleTopSpacing by lazy {
        AppModule.context.resources.getDimension(R.dimen.first_module_spacing_top).toInt()
    }

    /**
     * Set only when position 0 is a marquee; nothing in this class clears it, so it carries over
     * to later layout passes.
     */
    private var firstModuleIsMarquee = false
    protected val defaultOffset = Rect(0, spacing, 0, spacing)
    protected val offsets = hashMapOf(
        Pair(ModuleType.BANNER, Rect(0, bannerTopSpacing, 0, bannerBottomSpacing))
    )
    protected val firstModuleOffsets = hashMapOf(
        Pair(ModuleType.BANNER, Rect(0, bannerFirstModuleTopSpacing, 0, bannerBottomSpacing)),
        Pair(ModuleType.MARQUEE, Rect(0, marqueeTopSpacing, 0, 0)),
        Pair(ModuleType.SHORTCUTS_TEXT_ONLY, Rect(0, shortcutFirstModuleSapcing, 0, shortcutFirstModuleSapcing)),
        Pair(ModuleType.SNACK_MENU, Rect(0, snackMenuFirstModuleSpacing, 0, snackMenuFirstModuleSpacing)),
        Pair(ModuleType.HERO, Rect(0, heroFirstModuleSpacing, 0, spacing)),
        Pair(ModuleType.HERO_1X1, Rect(0, 0, 0, spacing))
    )

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildAdapterPosition(view)
        val viewType = if (itemPosition >= 0) {
            parent.adapter?.getItemViewType(itemPosition)
        } else {
            null
        }
        // The next view type is null for the last item or when there is no adapter; with five
        // items, position 4 gets null because 4 is not below 4.
        val nextViewType = parent.adapter?.takeIf { itemPosition < it.itemCount - 1 }?.getItemViewType(itemPosition + 1)
        val type = LayoutMapper.getType(viewType)
        val nextType = LayoutMapper.getType(nextViewType)
        if (itemPosition == 0 && type == ModuleType.MARQUEE) {
            firstModuleIsMarquee = true
        }
        // A module right after a leading marquee is treated as the first one
        val isFirst = itemPosition == 0 || (itemPosition == 1 && firstModuleIsMarquee)
        val offset = offsets[type] ?: defaultOffset
        outRect.set(offset.left, getTopOffset(type, isFirst), offset.right, getBottomOffset(type, nextType, isFirst))
    }

    /**
     * Returns spacing for every item, whatever its type or position, unless overridden.
     */
    @Suppress("RedundantNullableReturnType", "unused")
    protected open fun getTopOffset(type: ModuleType?, isFirst: Boolean): Int {
        return defaultOffset.top
    }

    /**
     * Worked cases with the maps built here: a BANNER gives bannerBottomSpacing, and MARQUEE and
     * WEB give 0. A first SNACK_MENU before a DEFAULT gives snackMenuFirstModuleSpacing. A first
     * type with no firstModuleOffsets entry, or any non-first item, gives the next type's top:
     * bannerTopSpacing before a BANNER and spacing otherwise.
     */
    @Suppress("RedundantNullableReturnType")
    protected open fun getBottomOffset(type: ModuleType?, nextType: ModuleType?, isFirst: Boolean): Int {
        val offset = offsets[type] ?: defaultOffset
        val nextTypeOffset = offsets[nextType] ?: defaultOffset
        val offsetTop
            = when (type) {
                ModuleType.BANNER -> offset.bottom
                ModuleType.MARQUEE -> 0
                ModuleType.WEB -> 0
                else -> if (isFirst) {
                    if (nextType == ModuleType.BANNER) {
                        nextTypeOffset.top
                    } else {
                        firstModuleOffsets[type]?.bottom ?: nextTypeOffset.top
                    }
                } else {
                    nextTypeOffset.top
                }
            }

        // A null nextType finds no entry in these maps, so the last item falls back to
        // defaultOffset.bottom, which is spacing, in place of every case above.
        return if (nextType == null) {
            nextTypeOffset.bottom
        } else {
            offsetTop
        }
    }
}
