package com.cylara.identity.android.ext

import androidx.fragment.app.FragmentActivity
import com.facebook.login.LoginManager

/** Opens the Facebook login, asking for the email; the result arrives through the callback manager. */
fun FragmentActivity.beginLoginToFacebook() {
    LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))
}
