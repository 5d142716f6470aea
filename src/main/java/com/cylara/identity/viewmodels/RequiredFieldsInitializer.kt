/*
 * Builds the required field list from inputConfiguration in config order, keeping only entries
 * that isRequired accepts. Duplicate config entries remain duplicated.
 */
package com.cylara.identity.viewmodels

import com.cylara.identity.model.FirstPartyDataInputField

internal class RequiredFieldsInitializer(
    private val viewModel: DataInputViewModel,
) : () -> List<FirstPartyDataInputField> {
    override fun invoke(): List<FirstPartyDataInputField> {
        return viewModel.inputConfiguration
            .filter { viewModel.isRequired(it) }
            .map { it.field }
    }
}
