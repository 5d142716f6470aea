/*
 * Decides whether a profile-creation flow still has data to collect. Both view model types answer
 * true only when data input is enabled and the remote first-party configuration marks some field
 * visible that the view model is not yet showing.
 */
package com.cylara.identity.ext

import com.cylara.identity.model.FirstPartyDataInputField
import com.cylara.identity.viewmodels.CreateProfileWithEmailViewModel
import com.cylara.identity.viewmodels.DataInputViewModel
import com.cylara.identity.viewmodels.ThirdPartyCreateProfileViewModel

val ThirdPartyCreateProfileViewModel.shouldDisplayCompleteFragment: Boolean
    get() = this.hasMoreFields

val CreateProfileWithEmailViewModel.shouldDisplayCompleteFragment: Boolean
    get() = this.hasMoreFields

private val DataInputViewModel.hasMoreFields: Boolean
    get() {
        val dataInputFieldConfigurations =
            remoteConfigDataSource.firstPartyDataInputConfiguration()
        if (isDataInputEnabled) {
            // This local list shadows the view model's own visibleFields, which is why the
            // comparison below must say this.visibleFields. For example, remote visible [A, B]
            // against shown [A] gives true, and against shown [A, B, C] gives false.
            val visibleFields: List<FirstPartyDataInputField> =
                dataInputFieldConfigurations.filter { configuration ->
                    configuration.visible
                }.map { config -> config.field }

            if (visibleFields.isNotEmpty()) {
                // if any of the remote config visible fields are not in our currently visible fields, we have more data input
                return visibleFields.any { firstPartyField -> !this.visibleFields.contains(firstPartyField) }
            }
        }

        // Reached when data input is disabled or the remote configuration has no visible field.
        return false
    }
