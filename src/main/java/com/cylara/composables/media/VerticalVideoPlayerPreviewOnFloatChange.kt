/*
 * A (Float) -> Unit callback that discards every value it receives.
 */
package com.cylara.composables.media

object VerticalVideoPlayerPreviewOnFloatChange : (Float) -> Unit {
    override fun invoke(value: Float) = Unit
}
