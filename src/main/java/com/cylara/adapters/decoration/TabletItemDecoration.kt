package com.cylara.adapters.decoration

/**
 * Tablet home front: gaps follow the next module's type as on tablet fronts, and the first module
 * keeps the first-module top spacing.
 */
open class TabletItemDecoration : FrontTabletItemDecoration() {

    override fun getTopOffset(type: ModuleType?, isFirst: Boolean): Int =
        if (isFirst) firstModuleOffsets[type]?.top ?: firstModuleTopSpacing else 0
}
