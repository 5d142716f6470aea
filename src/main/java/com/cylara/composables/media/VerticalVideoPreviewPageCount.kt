/*
 * A page-count provider that always reports exactly one page.
 */
package com.cylara.composables.media

object VerticalVideoPreviewPageCount : () -> Int {
    override fun invoke(): Int = 1
}
