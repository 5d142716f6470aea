/*
 * Fetches a LoginViewModel through Koin's getSharedViewModel, which stores it with the fragment's
 * host activity so fragments there share one instance.
 */
package com.cylara.identity.android.fragments

import androidx.fragment.app.Fragment
import com.cylara.identity.viewmodels.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LoginViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: () -> ParametersHolder
) : () -> LoginViewModel {
    override fun invoke(): LoginViewModel {
        // Call only while the fragment is attached to an activity.
        return fragment.getSharedViewModel<LoginViewModel>(qualifier, parameters = parameters)
    }
}
