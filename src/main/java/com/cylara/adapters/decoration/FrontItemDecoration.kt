package com.cylara.adapters.decoration

/**
 * Section fronts, whose toolbar lies over the top of the list: the first module starts below the
 * toolbar; the other gaps are those of the phone fronts.
 */
class FrontItemDecoration(private val toolbarHeight: Int) : PhoneItemDecoration() {

    override fun getTopOffset(type: ModuleType?, isFirst: Boolean): Int =
        if (isFirst) toolbarHeight else 0
}
