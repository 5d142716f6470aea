/*
 * Boolean callback that does nothing; every call returns immediately without effect.
 */
package com.cylara.composables.media

internal object PreviewToggleCaptionsHandler : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {}
}
