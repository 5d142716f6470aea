package com.cylara.identity.vppa

import com.cylara.identity.configuration.RemoteConfigDataSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Default class handler for [IdentityVPPA] interface.
 */
class DefaultIdentityVPPA : IdentityVPPA {

    /**
     * Read once on first access and cached, so a later remote config change has no effect;
     * remoteConfigDataSource must be set before this is first read.
     */
    override val isVPPAFeatureEnabled: Boolean by lazy { remoteConfigDataSource.isVPPAEnabled() }

    internal lateinit var remoteConfigDataSource: RemoteConfigDataSource

    private var coroutineScope: CoroutineScope? = null

    val vppaCheckbox: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override fun onVPPACheckChanged(value: Boolean) {
        vppaCheckbox.value = value
    }

    /**
     * Throws until a scope is assigned; coroutineScope is only ever cleared in the shown code, so
     * callers depend on it being set from outside.
     */
    internal fun requireCoroutineScope(): CoroutineScope =
        coroutineScope ?: throw IllegalArgumentException(
            "You need to call `.onAttach(CoroutineScope)` before observing the validation state"
        )

    // Valid when the feature is disabled or the checkbox is checked
    override val isVPPAValidForSubmit: StateFlow<Boolean> by lazy {
        // Built once on first access with the scope current at that time; clearing the scope later
        // does not stop or rebuild this flow, and it reads false until collected.
        vppaCheckbox
            .map { vppaChecked ->
                !isVPPAFeatureEnabled || vppaChecked
            }
            .stateIn(requireCoroutineScope(), SharingStarted.Lazily, false)
    }

    fun onVPPADetach() {
        coroutineScope = null
    }
}
