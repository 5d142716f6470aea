/*
 * Int callback that ignores the index it receives and does nothing.
 */
package com.cylara.composables.media

internal object PreviewIntHandler : (Int) -> Unit {
    override fun invoke(index: Int) {}
}
