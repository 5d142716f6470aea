/*
 * Lazy initializer that reports whether FIRST_NAME is in the required list, computing that list if
 * it has not been read.
 */
package com.cylara.identity.viewmodels

import com.cylara.identity.model.FirstPartyDataInputField

internal class FirstNameRequiredInitializer(
    private val viewModel: DataInputViewModel,
) : () -> Boolean {
    override fun invoke(): Boolean = viewModel.requiredFields.contains(FirstPartyDataInputField.FIRST_NAME)
}
