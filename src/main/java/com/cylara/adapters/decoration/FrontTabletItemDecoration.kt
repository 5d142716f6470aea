/*
 * Tablet decoration with no top offsets; each item's bottom spacing comes from the type of the
 * item after it.
 */
package com.cylara.adapters.decoration

open class FrontTabletItemDecoration: BaseItemDecoration() {

    override fun getTopOffset(type: ModuleType?, isFirst: Boolean) = 0
    override fun getBottomOffset(type: ModuleType?, nextType: ModuleType?, isFirst: Boolean): Int {
        val offset = offsets[nextType] ?: defaultOffset
        // With a next item, that type's top offset is used; otherwise the bottom of the looked-up
        // offset.
        return if(nextType != null) offset.top else offset.bottom
    }
}
