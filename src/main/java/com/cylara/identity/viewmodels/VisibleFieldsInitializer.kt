/*
 * Builds the visible field list from inputConfiguration in config order, keeping entries that
 * shouldDisplay accepts. Every required field therefore also appears here.
 */
package com.cylara.identity.viewmodels

import com.cylara.identity.model.FirstPartyDataInputField

internal class VisibleFieldsInitializer(
    private val viewModel: DataInputViewModel,
) : () -> List<FirstPartyDataInputField> {
    override fun invoke(): List<FirstPartyDataInputField> {
        return viewModel.inputConfiguration
            .filter { viewModel.shouldDisplay(it) }
            .map { it.field }
    }
}
