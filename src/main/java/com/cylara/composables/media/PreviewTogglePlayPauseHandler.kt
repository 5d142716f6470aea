/*
 * Boolean callback that ignores its argument, does nothing and keeps no state.
 */
package com.cylara.composables.media

internal object PreviewTogglePlayPauseHandler : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {}
}
