/*
 * Wraps Facebook login and the Graph "me" request as suspend functions, turning their callbacks
 * into coroutine results. The login callback is only registered here, so the login itself has to
 * be started separately with the same CallbackManager.
 */
package com.cylara.identity.android.auth.facebook

import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun getFacebookToken(callbackManager: CallbackManager) = suspendCancellableCoroutine { cont ->
    val callback = object : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            cont.resume(result.accessToken.token, onCancellation = {})
        }

        override fun onCancel() {
            // Cancelling makes the suspended caller receive a CancellationException instead of a
            // token.
            cont.cancel()
        }

        override fun onError(error: FacebookException) {
            cont.resumeWithException(error)
        }
    }
    LoginManager.getInstance().registerCallback(callbackManager, callback)
}

suspend fun getFacebookAuthData(token: AccessToken) =
    suspendCancellableCoroutine { cont ->
        GraphRequest.newMeRequest(token) { jsonObject, _ ->
            cont.resume(FacebookAuthData(email = jsonObject?.optString("email", "") ?: ""), onCancellation = {})
        }.apply {
            parameters = Bundle().apply {
                putString("fields", "email")
            }
        }.executeAsync()
    }
