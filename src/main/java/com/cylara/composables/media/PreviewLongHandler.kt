/*
 * Long callback that ignores the position it receives and does nothing.
 */
package com.cylara.composables.media

internal object PreviewLongHandler : (Long) -> Unit {
    override fun invoke(position: Long) {}
}
