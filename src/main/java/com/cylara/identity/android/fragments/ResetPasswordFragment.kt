/*
 * Runs the forgot-password screen against ResetPasswordViewModel. Edits go to setEmail, and the
 * view model's emailState enables Continue. Continue sends the reset request, and the request's
 * state drives the loading spinner, the success views and the field error. Page analytics follow
 * the screen: init with the args if there are any, setPage, then sendPageLoaded, repeated with the
 * success page when the e-mail is sent.
 */
package com.cylara.identity.android.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.cylara.identity.IdentityScope
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.FragmentResetPasswordBinding
import com.cylara.identity.android.ext.close
import com.cylara.identity.android.ext.getIdentityArgs
import com.cylara.identity.android.ext.goBack
import com.cylara.identity.android.ext.toStringOrEmpty
import com.cylara.identity.android.ext.viewBindingFragment
import com.cylara.identity.android.integration.CloseOrigin
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.state.State
import com.cylara.identity.viewmodels.ResetPasswordViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * "Forgot password": the user types the account's e-mail address and Continue asks the server to
 * send the reset e-mail. Continue is enabled only for an address that looks like one. Once the
 * e-mail is sent the success views (check your e-mail, back to log in) replace the form; the link in
 * the e-mail opens the create-new-password screen.
 */
class ResetPasswordFragment : Fragment(R.layout.fragment_reset_password), IdentityScope {

    /**
     * Resolved from the current view on each access, so it is valid only between onViewCreated and
     * the view's destruction.
     */
    private val binding by viewBindingFragment(FragmentResetPasswordBinding::bind)
    private val viewModel: ResetPasswordViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without identity args the dispatcher is not initialised, but the page and page-loaded
        // event are still sent.
        getIdentityArgs()?.let { viewModel.init(it.registrationReferrer, it.openType, it.referringPage) }
        // The page is set before the load event so the event carries FORGOT_PASSWORD.
        viewModel.setPage(PageName.FORGOT_PASSWORD)
        viewModel.sendPageLoaded()

        with(binding) {
            // The screen starts on the form with Continue disabled; only a Success from emailState
            // enables it.
            successViews.visibility = View.GONE
            buttonContinue.isEnabled = false
            emailInput.doAfterTextChanged { editable ->
                emailInput.setErrorVisible(false)
                viewModel.setEmail(editable.toStringOrEmpty())
            }
            buttonContinue.setOnClickListener {
                viewModel.sendClickEvent(ClickLocation.FORGOT_PASSWORD_CONTINUE)
                viewModel.resetPassword()
            }
            loginButton.setOnClickListener {
                viewModel.sendClickEvent(ClickLocation.FORGOT_PASSWORD_SUCCESS_LOGIN)
                goBack()
            }
            backButton.setOnClickListener { goBack() }
            closeButton.setOnClickListener { close(CloseOrigin.CLOSE_BUTTON) }
        }

        // Collecting in the view lifecycle's scope stops collection when the view is destroyed, so
        // binding is never read without a view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.emailState.collect { binding.buttonContinue.isEnabled = it is State.Success }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect { onStateCollected(it) }
        }
    }

    private fun onStateCollected(state: State<Unit, *>) {
        // The spinner is on only while Loading; every other state turns it off.
        binding.buttonContinue.setLoading(state is State.Loading)
        when (state) {
            is State.Success -> {
                // Switching the page before the second sendPageLoaded makes that event report the
                // success page.
                viewModel.setPage(PageName.FORGOT_PASSWORD_SUCCESS)
                viewModel.sendPageLoaded()
                binding.defaultViews.visibility = View.GONE
                binding.successViews.visibility = View.VISIBLE
            }
            is State.Error -> {
                // Every request error shows the same generic message under the email field, and it
                // is logged as a SIGN_IN error from IDM.
                val message = getString(R.string.identity_error_other)
                binding.emailInput.setErrorMessage(message)
                binding.emailInput.setErrorVisible(true)
                viewModel.logError(message, ErrorType.SIGN_IN, ErrorSystem.IDM, null)
            }
            else -> Unit
        }
    }
}
