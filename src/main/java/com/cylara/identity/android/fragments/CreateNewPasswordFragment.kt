/*
 * Runs the screen where the user sets a new password after a reset. The screen's arguments seed
 * the view model, each edit to the password field is re-validated, and the button submits the
 * typed text. A coroutine tied to the view's lifecycle collects the view model's state to drive
 * the button's loading look, go to the success screen or show the error text.
 */
package com.cylara.identity.android.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.navigation.fragment.findNavController
import com.cylara.identity.state.State
import kotlinx.coroutines.launch
import com.cylara.identity.IdentityScope
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.FragmentCreateNewPasswordBinding
import com.cylara.identity.android.ext.toStringOrEmpty
import com.cylara.identity.android.ext.viewBindingFragment
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.viewmodels.CreateNewPasswordViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class CreateNewPasswordFragment : Fragment(R.layout.fragment_create_new_password), IdentityScope {

  private val navArgs: CreateNewPasswordFragmentArgs by navArgs()

  private val binding by viewBindingFragment(FragmentCreateNewPasswordBinding::bind)

  /**
   * Supplied by Koin's viewModel delegate, so the instance and its state outlive configuration
   * changes of this fragment.
   */
  val createNewPasswordViewModel: CreateNewPasswordViewModel by viewModel()

  private val linksConfig: LinksConfig by inject()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // The reset link's token and code come in as the screen's arguments.
    createNewPasswordViewModel.init(navArgs.token, navArgs.code)
    setupPasswordField()
    binding.buttonContinue.setOnClickListener {
      // The text is read when the button is clicked, not when it was last edited.
      createNewPasswordViewModel.createNewPassword(binding.passwordInput.text.toStringOrEmpty())
    }
    // Collection stops when the view is destroyed, so the binding is never touched afterwards.
    viewLifecycleOwner.lifecycleScope.launch {
      createNewPasswordViewModel.state.collect { state ->
        binding.buttonContinue.setLoading(state is State.Loading)
        when (state) {
          is State.Success -> findNavController().navigate(
            CreateNewPasswordFragmentDirections.actionCreateNewPasswordFragmentToSuccessPasswordUpdateFragment())
          is State.Error -> binding.errorTv.visibility = View.VISIBLE
          else -> Unit
        }
      }
    }
  }

  private fun setupPasswordField() {

    with(binding) {
      passwordInput.apply {
        // Hide any previous error and re-validate on every edit
        doAfterTextChanged { editable ->
          setErrorVisible(false)
          createNewPasswordViewModel.validatePassword(editable.toStringOrEmpty())
        }
      }
    }

  }
}
