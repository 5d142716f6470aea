/*
 * Gives every section item a bottom offset of spacing, except the last, whose bottom is zero.
 */
package com.cylara.adapters.decoration

open class SectionPhoneItemDecoration : BaseSectionItemDecoration() {

    override fun getBottom(position: Int, itemCount: Int, hasLede: Boolean): Int {
        return if (position == itemCount - 1) {
            0
        } else {
            spacing
        }
    }
}
