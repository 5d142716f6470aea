/*
 * Lazy initializer that reports whether LAST_NAME is in the required list, computing that list if
 * it has not been read.
 */
package com.cylara.identity.viewmodels

import com.cylara.identity.model.FirstPartyDataInputField

internal class LastNameRequiredInitializer(
    private val viewModel: DataInputViewModel,
) : () -> Boolean {
    override fun invoke(): Boolean = viewModel.requiredFields.contains(FirstPartyDataInputField.LAST_NAME)
}
