/*
 * Carries the reset token and code of a password link to the create-new-password screen, as a
 * Bundle under the keys "token" and "code". toBundle and fromBundle use the same keys, so one
 * round-trips the other.
 */
package com.cylara.identity.android.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of the create-new-password destination: the reset token and code of the link. */
data class CreateNewPasswordFragmentArgs(
    val token: String,
    val code: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("token", this.token)
        result.putString("code", this.code)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CreateNewPasswordFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.setClassLoader(CreateNewPasswordFragmentArgs::class.java.classLoader)
            // A missing key, or a null string under it, throws IllegalArgumentException with this
            // message. It never yields an empty default.
            val token = requireNotNull(bundle.getString("token")) {
                "Argument \"token\" is missing and does not have an android:defaultValue"
            }
            val code = requireNotNull(bundle.getString("code")) {
                "Argument \"code\" is missing and does not have an android:defaultValue"
            }
            return CreateNewPasswordFragmentArgs(token, code)
        }
    }
}
