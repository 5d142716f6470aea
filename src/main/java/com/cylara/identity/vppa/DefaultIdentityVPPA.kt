package com.cylara.identity.vppa

import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.configuration.RemoteConfigDataSource
import org.koin.core.component.inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Default class handler for [IdentityVPPA] interface.
 */
class DefaultIdentityVPPA : IdentityVPPA, IdentityKoinComponent {

    /**
     * Read once on first access and cached, so a later remote config change has no effect;
     * remoteConfigDataSource must be set before this is first read.
     */
    override val isVPPAFeatureEnabled: Boolean by lazy { remoteConfigDataSource.isVPPAEnabled() }

    internal val remoteConfigDataSource: RemoteConfigDataSource by inject()

    // A scope of its own until onAttach gives another or onVPPADetach ends it, so the submit state
    // can be read as soon as the owner is built.
    private val ownCoroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var coroutineScope: CoroutineScope? = ownCoroutineScope

    override val vppaCheckbox: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override fun onVPPACheckChanged(value: Boolean) {
        vppaCheckbox.value = value
    }

    /**
     * Throws once onVPPADetach has ended the scope.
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

    /** Gives another scope (e.g. the owner's) for the submit state; call before reading isVPPAValidForSubmit. */
    fun onAttach(scope: CoroutineScope) {
        coroutineScope = scope
    }

    override fun onVPPADetach() {
        ownCoroutineScope.cancel()
        coroutineScope = null
    }
}
