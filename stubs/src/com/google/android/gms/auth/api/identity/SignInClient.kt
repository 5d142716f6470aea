// Stand-in for Google Play services auth (com.google.android.gms:play-services-auth), not served here:
// the members the identity sign-in screens call. No Google account service exists, so every sign-in
// request fails as "no credential available" and the screens fall back as they do on a device
// without Google accounts.
package com.google.android.gms.auth.api.identity

import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class SignInClient internal constructor() {

    private fun noCredential() = ApiException(Status(CommonStatusCodes.CANCELED, "No Google account service"))

    fun beginSignIn(request: BeginSignInRequest): Task<BeginSignInResult> = Tasks.forException(noCredential())

    fun getSignInIntent(request: GetSignInIntentRequest): Task<PendingIntent> = Tasks.forException(noCredential())

    /** A result intent never carries a credential here. */
    @Throws(ApiException::class)
    fun getSignInCredentialFromIntent(data: Intent?): SignInCredential = throw noCredential()
}
