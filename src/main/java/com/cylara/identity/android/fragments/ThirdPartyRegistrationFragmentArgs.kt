/*
 * Rebuilds the third-party registration screen's arguments from a navigation Bundle, checking each
 * key in turn and throwing on the first problem found. token and thirdPartyType must be present
 * and non-null. email must be present, but its value may be null.
 */
package com.cylara.identity.android.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.cylara.identity.model.ThirdPartyType
import java.io.Serializable

data class ThirdPartyRegistrationFragmentArgs(
  val token: String,
  val email: String?,
  val thirdPartyType: ThirdPartyType
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ThirdPartyRegistrationFragmentArgs {
      // Setting the class loader lets parcelled values, such as the thirdPartyType, be restored
      // with the app's classes rather than the framework's.
      bundle.setClassLoader(ThirdPartyRegistrationFragmentArgs::class.java.getClassLoader())
      val __token : String?
      if (bundle.containsKey("token")) {
        __token = bundle.getString("token")
        if (__token == null) {
          throw IllegalArgumentException("Argument \"token\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"token\" is missing and does not have an android:defaultValue")
      }
      // A missing email key is an error, but a present key holding null is accepted and passed
      // through as a null email.
      val __email : String?
      if (bundle.containsKey("email")) {
        __email = bundle.getString("email")
      } else {
        throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
      }
      val __thirdPartyType : ThirdPartyType?
      if (bundle.containsKey("thirdPartyType")) {
        // This is a check on the ThirdPartyType class itself, not on the stored value; a Java enum
        // counts as Serializable and takes the first branch.
        if (Parcelable::class.java.isAssignableFrom(ThirdPartyType::class.java) ||
            Serializable::class.java.isAssignableFrom(ThirdPartyType::class.java)) {
          __thirdPartyType = bundle.get("thirdPartyType") as ThirdPartyType?
        } else {
          throw UnsupportedOperationException(ThirdPartyType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A present key whose value is null, or whose value getString does not return as a String,
        // ends up null here and is rejected.
        if (__thirdPartyType == null) {
          throw IllegalArgumentException("Argument \"thirdPartyType\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thirdPartyType\" is missing and does not have an android:defaultValue")
      }
      return ThirdPartyRegistrationFragmentArgs(__token, __email, __thirdPartyType)
    }
  }
}
