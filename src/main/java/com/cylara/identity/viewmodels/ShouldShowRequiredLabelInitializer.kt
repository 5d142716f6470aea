/*
 * Returns true when at least one required field other than UNKNOWN exists. An empty or
 * UNKNOWN-only list gives false.
 */
package com.cylara.identity.viewmodels

import com.cylara.identity.model.FirstPartyDataInputField

internal class ShouldShowRequiredLabelInitializer(
    private val viewModel: DataInputViewModel,
) : () -> Boolean {
    override fun invoke(): Boolean =
        viewModel.requiredFields
            .filterNot { it == FirstPartyDataInputField.UNKNOWN }
            .isNotEmpty()
}
