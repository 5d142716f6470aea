/*
 * Lazy initializer that reports whether BIRTH_YEAR is in the model's required field list.
 */
package com.cylara.identity.viewmodels

import com.cylara.identity.model.FirstPartyDataInputField

internal class BirthYearRequiredInitializer(
    private val viewModel: DataInputViewModel,
) : () -> Boolean {
    override fun invoke(): Boolean = viewModel.requiredFields.contains(FirstPartyDataInputField.BIRTH_YEAR)
}
