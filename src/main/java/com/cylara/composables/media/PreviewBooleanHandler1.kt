/*
 * Boolean callback that ignores its argument, does nothing and keeps no state.
 */
package com.cylara.composables.media

internal object PreviewBooleanHandler1 : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {}
}
