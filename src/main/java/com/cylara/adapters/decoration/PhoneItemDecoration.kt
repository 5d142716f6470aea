package com.cylara.adapters.decoration

/**
 * Phone fronts: the first module gets its own top spacing, every later module none, since the
 * module above already leaves the gap as its bottom offset.
 */
open class PhoneItemDecoration : BaseItemDecoration() {

    override fun getTopOffset(type: ModuleType?, isFirst: Boolean): Int =
        if (isFirst) firstModuleOffsets[type]?.top ?: firstModuleTopSpacing else 0
}
