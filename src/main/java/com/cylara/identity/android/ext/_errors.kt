/*
 * Maps server error types to the messages the identity screens show, and lets a text field skip an
 * error it is already showing.
 */
package com.cylara.identity.android.ext

import android.content.res.Resources
import com.cylara.identity.android.R
import com.cylara.identity.android.view.IdentityTextField
import com.cylara.identity.network.ServerErrorType

/** The message a screen shows for a server error. */
fun getErrorText(errorType: ServerErrorType, resources: Resources): String = resources.getString(
    when (errorType) {
        ServerErrorType.UserExists -> R.string.identity_error_user_exists
        // An email that is taken by a different IDM account shows the same message as an existing
        // user.
        ServerErrorType.EmailExistsDifferentIDMAccount -> R.string.identity_error_user_exists
        ServerErrorType.ProfileNotFound -> R.string.identity_error_profile_not_found
        ServerErrorType.PasswordInvalid -> R.string.identity_error_password_invalid
        ServerErrorType.AuthenticationFailed -> R.string.identity_error_authentication_failed
        ServerErrorType.AuthenticationFailedLockWarning -> R.string.identity_error_lock_warning
        ServerErrorType.AuthenticationFailedLocked -> R.string.identity_error_locked
        is ServerErrorType.InvalidEmail -> R.string.identity_error_invalid_email
        else -> R.string.identity_error_other
    }
)

/** An error the field already shows is not shown (nor reported) again. */
fun IdentityTextField.shouldIgnoreError(errorText: String): Boolean = isErrorShown(errorText)
