/*
 * Builds the navigation actions that leave the create-account screen. Five of them carry only an
 * action id. The move to registration confirmation also carries a token, an optional email and a
 * third-party type, packed into a Bundle under fixed keys. A private constructor leaves the
 * companion factories as the only way in.
 */
package com.cylara.identity.android.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.cylara.identity.android.R
import com.cylara.identity.model.ThirdPartyType
import java.io.Serializable

class CreateAccountFragmentDirections private constructor() {
  /**
   * As a data class, two instances with the same token, email and type are equal. The Bundle is
   * rebuilt on every read of arguments.
   */
  private data class ActionCreateAccountFragmentToRegistrationConfirmationFragment(
      val token: String,
      val email: String?,
      val thirdPartyType: ThirdPartyType
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_createAccountFragment_to_registrationConfirmationFragment

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // These key strings must match the argument names the destination reads.
        result.putString("token", this.token)
        // A null email is stored under its key as a null value and is not left out.
        result.putString("email", this.email)
        // The Parcelable check comes first. An enum ThirdPartyType is Serializable, so it goes
        // through putSerializable, and the exception is thrown only when neither check holds.
        if (Parcelable::class.java.isAssignableFrom(ThirdPartyType::class.java)) {
          result.putParcelable("thirdPartyType", this.thirdPartyType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ThirdPartyType::class.java)) {
          result.putSerializable("thirdPartyType", this.thirdPartyType as Serializable)
        } else {
          throw UnsupportedOperationException(ThirdPartyType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    fun actionCreateAccountFragmentToRegisterStatusFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_createAccountFragment_to_registerStatusFragment)

    /**
     * Token and type are required. Email may be null.
     */
    fun actionCreateAccountFragmentToRegistrationConfirmationFragment(
      token: String,
      email: String?,
      thirdPartyType: ThirdPartyType
    ): NavDirections =
        ActionCreateAccountFragmentToRegistrationConfirmationFragment(token, email, thirdPartyType)

    fun actionCreateAccountFragmentToWhatsIncludedFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_createAccountFragment_to_whatsIncludedFragment)

    fun actionCreateAccountFragmentToCreateAccountWithEmailFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_createAccountFragment_to_createAccountWithEmailFragment)

    fun actionCreateAccountFragmentToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_createAccountFragment_to_loginFragment)

    fun actionCreateAccountFragmentToCompleteProfileFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_createAccountFragment_to_completeProfileFragment)
  }
}
