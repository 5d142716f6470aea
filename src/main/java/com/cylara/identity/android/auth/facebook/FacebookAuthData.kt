package com.cylara.identity.android.auth.facebook

/** What the Facebook Graph "me" request tells about the signed-in user. */
data class FacebookAuthData(val email: String)
