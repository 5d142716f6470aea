package com.cylara.composables.media

/**
 * Callback with no arguments whose invocation does nothing and keeps no state.
 */
internal object PreviewNoOpAction : () -> Unit {
    override fun invoke() {}
}
