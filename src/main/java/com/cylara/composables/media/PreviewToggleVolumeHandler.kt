/*
 * Boolean callback whose invocation has no effect; it holds no state at all.
 */
package com.cylara.composables.media

internal object PreviewToggleVolumeHandler : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {}
}
