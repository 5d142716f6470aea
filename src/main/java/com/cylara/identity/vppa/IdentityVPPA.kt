package com.cylara.identity.vppa

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The video privacy (VPPA) consent checkbox of the sign-in and create-account screens. */
interface IdentityVPPA {
    /** Whether the checkbox is shown at all (a remote-config flag). */
    val isVPPAFeatureEnabled: Boolean
    val vppaCheckbox: MutableStateFlow<Boolean>
    /** True when the form may be sent: the feature is off or the box is ticked. */
    val isVPPAValidForSubmit: StateFlow<Boolean>
    fun onVPPACheckChanged(value: Boolean)
    fun onVPPADetach()
}
