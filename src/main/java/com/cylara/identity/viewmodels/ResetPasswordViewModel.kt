/*
 * Backs the reset-password screen by forwarding UI actions to a ResetPasswordCoordinator and every
 * analytics call to a DefaultIdentityEventDispatcherWithMutablePage. The email, state and
 * emailState flows are read straight from the coordinator, so the view observes coordinator state
 * and this class holds none of its own. setEmail runs synchronously, while resetPassword launches
 * in viewModelScope and is cancelled if the view model is cleared.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.identity.EventInterface
import com.cylara.identity.analytics.DefaultIdentityEventDispatcherWithMutablePage
import com.cylara.identity.analytics.IdentityEventDispatcherWithMutablePage
import com.cylara.identity.coordinators.ResetPasswordCoordinator
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType
import com.cylara.identity.mparticle.params.OpenType
import com.cylara.identity.mparticle.params.PageName
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * View model for the reset password module. Interacts with the coordinator to make api calls
 * and update the state of the view.
 */

internal class ResetPasswordViewModel : ViewModel(), IdentityEventDispatcherWithMutablePage {

    /**
     * Every analytics override forwards here.
     */
    private val delegate = DefaultIdentityEventDispatcherWithMutablePage()

    /**
     * setEmail and resetPassword both depend on this.
     */
    private val coordinator = ResetPasswordCoordinator()

    val email: StateFlow<String?>
        get() = coordinator.email

    val state: StateFlow<ResetPasswordState>
        get() = coordinator.state

    val emailState: StateFlow<EmailState?>
        get() = coordinator.emailState

    /**
     * The getter reads the delegate on every access instead of caching a value.
     */
    override val authenticationArguments
        get() = delegate.authenticationArguments

    fun setEmail(value: String) = coordinator.setEmail(value)

    /**
     * Nothing is returned, so callers can learn the outcome only through the exposed flows.
     */
    fun resetPassword() {
        viewModelScope.launch {
            coordinator.sendResetPasswordEmail()
        }
    }

    override fun init(registrationReferrer: String, openType: OpenType, referringPage: String) =
        delegate.init(registrationReferrer, openType, referringPage)

    /**
     * A null zeroBounceStatus is passed through to the delegate unchanged.
     */
    override fun logError(
        description: String,
        errorType: ErrorType,
        errorSystem: ErrorSystem,
        zeroBounceStatus: String?
    ) = delegate.logError(description, errorType, errorSystem, zeroBounceStatus)

    override fun sendClickEvent(clickLocation: ClickLocation, eventType: EventInterface) =
        delegate.sendClickEvent(clickLocation, eventType)

    /**
     * The spread operator passes args as separate varargs rather than as one array element.
     */
    override fun sendClickEvent(clickLocation: ClickLocation, vararg args: Any) =
        delegate.sendClickEvent(clickLocation, *args)

    override fun sendPageLoaded() = delegate.sendPageLoaded()

    override fun setPage(page: PageName) = delegate.setPage(page)
}
