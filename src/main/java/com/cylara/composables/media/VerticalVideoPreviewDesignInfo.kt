/*
 * Sets the measurer as the node's designInfoProvider semantics property, so anything reading that
 * property gets the measurer.
 */
package com.cylara.composables.media

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.compose.designInfoProvider

class VerticalVideoPreviewDesignInfo(private val measurer: Measurer2) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.designInfoProvider = measurer
    }
}
