/*
 * Wires Google sign-in to a button, trying One Tap first and falling back to a cached account or
 * the legacy sign-in intent. A click runs beginSignInGoogleOneTap, and its pending intent goes to
 * the One Tap launcher, which sends the ID token and credential id to onCredentials. If One Tap
 * fails or is cancelled, getLastSignedInAccount or the same inline logic reuses the last signed-in
 * account's token and email when both exist. Otherwise it starts beginSignInGoogleLegacy, whose
 * intent goes to the legacy launcher, which reports to onCredentials the same way. Both launchers
 * use registerForActivityResult, so setupGoogleContinueButton must run during the fragment's
 * initialization.
 */
package com.cylara.identity.android.auth.google

import android.app.PendingIntent
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.BeginSignInResult
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.cylara.identity.config.GoogleAuthenticationConfig
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException

/**
 * Requests a Google ID token for the configured server client id; with filtering by authorized
 * accounts off, every Google account on the device is offered, not only ones used before.
 */
fun createGoogleBeginSignInRequest(
    authConfig: GoogleAuthenticationConfig
): BeginSignInRequest {
    return BeginSignInRequest.builder()
        .setGoogleIdTokenRequestOptions(
            BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                .setSupported(true)
                .setServerClientId(authConfig.clientId)
                .setFilterByAuthorizedAccounts(false)
                .build()
        )
        .build()
}

/**
 * Handles the result of the One Tap intent; the legacy launcher is passed in so a failed One Tap
 * result can start the legacy flow.
 */
fun getGoogleActivityResultLauncher(
    fragment: Fragment,
    fragmentActivity: FragmentActivity,
    oneTapClient: SignInClient,
    clientId: String,
    googleLegacyResultLauncher: ActivityResultLauncher<IntentSenderRequest>,
    onCredentials: (String, String) -> Unit,
) = fragment.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
    try {
        // Throws ApiException when the result holds no credential, for example when the user
        // dismisses the sheet, and that sends control to the fallback below.
        val credential = oneTapClient.getSignInCredentialFromIntent(result.data)
        val idToken = credential.googleIdToken
        val emailId =
            credential.id
        // Both the token and the credential id are required; if either is null the result is
        // dropped and onCredentials is not called.
        when {
            idToken != null && emailId != null -> {
                Log.d("Credential", "Google ID token received")
                onCredentials(idToken,emailId)
            }
            else -> {

            }
        }
    } catch (e: ApiException) {
        Log.e(fragment.javaClass.toString(), e.toString(), e)
        // One Tap failed: reuse the last signed-in account, otherwise start the legacy sign-in flow
        val lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(fragmentActivity)
        val idTokenFromLastAccount = lastSignedInAccount?.idToken
        val emailIdFromLastAccount = lastSignedInAccount?.email
        if ((idTokenFromLastAccount != null) && (emailIdFromLastAccount != null))
        {
            // launchWhenStarted holds the callback until the activity is at least started, since
            // the result can arrive while the activity is only being restored.
            fragmentActivity.lifecycleScope.launchWhenStarted {
                onCredentials(idTokenFromLastAccount, emailIdFromLastAccount)
            }
        }
        else
        {
          fragmentActivity.lifecycleScope.launchWhenStarted {
                try {
                    // Suspends until Play services returns the sign-in intent; a failure or a
                    // cancellation, which surfaces as CancellationException, is caught below and
                    // only logged.
                    val pendingIntent = beginSignInGoogleLegacy(fragmentActivity, clientId)
                    googleLegacyResultLauncher.launch(IntentSenderRequest.Builder(pendingIntent.intentSender).build())
                } catch (e: Exception) {
                    Log.e("NativeLoginHelpers", "getGoogleActivityResultLauncher: legacy sign-in", e)
                }
            }
        }

    }
}
/**
 * Reads the result of the legacy sign-in intent; any exception here is only logged, so there is no
 * further fallback after this flow.
 */
fun getLegacyGoogleActivitySignInResultLauncher(
    fragment: Fragment,
    fragmentActivity: FragmentActivity,
    onCredentials: (String, String) -> Unit
) = fragment.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { activityResult ->
    try {
        // Uses a fresh client from the activity rather than the caller's One Tap client; both only
        // parse the returned intent.
        val oneTapClient: SignInClient = Identity.getSignInClient(fragmentActivity)
        val credential = oneTapClient.getSignInCredentialFromIntent(activityResult.data)
        credential?.let {
            val idToken = credential.googleIdToken
            val emailId =
                credential.id
            when {
                idToken != null && emailId != null -> {
                    onCredentials(idToken, emailId)
                    Log.d(
                        "NativeLoginHelpers",
                        "getLegacyGoogleActivitySignInResultLauncher: Google ID token received"
                    )
                } else -> {
                }
            }
        }
    } catch (e: Exception) {
        Log.e(fragment.javaClass.toString(), e.toString(), e)
    }
}

/**
 * Turns the asynchronous getSignInIntent task into a suspend call: success resumes with the
 * PendingIntent, failure rethrows the task's exception and cancellation cancels the waiting
 * coroutine.
 */
suspend fun beginSignInGoogleLegacy(fragmentActivity: FragmentActivity,clientId: String): PendingIntent =
    suspendCancellableCoroutine { continuation ->
        val request = GetSignInIntentRequest.builder().setServerClientId(clientId).build()
        val oneTapClient: SignInClient = Identity.getSignInClient(fragmentActivity)
        oneTapClient.getSignInIntent(request)
            .addOnSuccessListener {
                // The lambda runs only if the coroutine was already cancelled when the intent
                // arrives; the intent is then discarded and just logged.
                continuation.resume(it) { throwable ->
                    Log.e("NativeLoginHelpers", "beginSignInGoogleLegacy: ", throwable)
                }
            }
            .addOnFailureListener {
                Log.e("NativeLoginHelpers", "beginSignInGoogleLegacy", it)
                continuation.resumeWithException(it)
            }
            .addOnCanceledListener {
                Log.d("NativeLoginHelpers", "beginSignInGoogleLegacy: cancelled")
                continuation.cancel()
            }
    }
/**
 * Registers both result launchers, then installs the click listener; onCredentials is a suspend
 * function, so each launcher's plain callback wraps it in launchWhenStarted.
 */
fun setupGoogleContinueButton(
    fragment: Fragment,
    fragmentActivity: FragmentActivity,
    oneTapClient: SignInClient,
    authConfig: GoogleAuthenticationConfig,
    signInRequest: BeginSignInRequest,
    buttonContinueGoogle: View,
    clickCallback: () -> Unit,
    onCredentials: suspend (String, String) -> Unit,
) {
    // Created first because the One Tap launcher below needs it as its fallback target.
    val launcher =
        getLegacyGoogleActivitySignInResultLauncher(fragment, fragmentActivity) { idToken, otpId ->
            fragmentActivity.lifecycleScope.launchWhenStarted {
                onCredentials(idToken, otpId)
            }
        }
    val googleActivityResultLauncher = getGoogleActivityResultLauncher(fragment, fragmentActivity, oneTapClient,authConfig.clientId,launcher) { idToken, otpId ->
        fragmentActivity.lifecycleScope.launchWhenStarted {
            onCredentials(idToken, otpId)
        }
    }
    buttonContinueGoogle.setOnClickListener {
        clickCallback.invoke()
        fragmentActivity.lifecycleScope.launchWhenStarted {
            try {
              // When the beginSignIn task is cancelled, onCancel starts the fallback, and this
              // coroutine then ends with CancellationException, which the ApiException catch does
              // not intercept.
              val result = beginSignInGoogleOneTap(fragmentActivity,oneTapClient,signInRequest, onCancel = {
                    getLastSignedInAccount(fragmentActivity,authConfig.clientId,launcher,onCredentials)
                })
                val pcRequest: IntentSenderRequest = IntentSenderRequest.Builder(result.pendingIntent.intentSender).build()
                googleActivityResultLauncher.launch(pcRequest)
            } catch (e: ApiException) {
               // Only an ApiException from the beginSignIn task leads to the fallback here; other
               // exception types are not handled in this block.
               getLastSignedInAccount(fragmentActivity,authConfig.clientId,launcher,onCredentials)
            }
        }
    }
}

/**
 * Chooses between a cached account and the legacy sign-in intent; both paths end in onCredentials,
 * the first directly and the second through the result of the launcher.
 */
internal fun getLastSignedInAccount(
    fragmentActivity: FragmentActivity,
    clientId: String,
    launcher: ActivityResultLauncher<IntentSenderRequest>,
    onCredentials: suspend (String, String) -> Unit,
) {
    val lastSignedInAccount =
        GoogleSignIn.getLastSignedInAccount(fragmentActivity)
    val idTokenFromLastAccount = lastSignedInAccount?.idToken
    val emailIdFromLastAccount = lastSignedInAccount?.email

    // The cached account is used only when both its ID token and email are non-null; otherwise the
    // full legacy intent is shown.
    if ((idTokenFromLastAccount != null) && (emailIdFromLastAccount != null)) {
        fragmentActivity.lifecycleScope.launchWhenStarted {
            onCredentials(idTokenFromLastAccount, emailIdFromLastAccount)
        }
    } else {
        fragmentActivity.lifecycleScope.launchWhenStarted {
            try {
                val pendingIntent = beginSignInGoogleLegacy(fragmentActivity, clientId)
                launcher.launch(
                    IntentSenderRequest.Builder(pendingIntent.intentSender).build()
                )
            } catch (e: Exception) {
                Log.e("NativeLoginHelpers", "getLastSignedInAccount: legacy sign-in", e)
            }
        }
    }
}

/**
 * Wraps beginSignIn in a suspend call; the success and failure listeners are scoped to the
 * activity, while the cancel listener is not.
 */
suspend fun beginSignInGoogleOneTap(fragmentActivity: FragmentActivity,oneTapClient: SignInClient, signInRequest: BeginSignInRequest,
                                    onCancel: () -> Unit): BeginSignInResult =
    suspendCancellableCoroutine { continuation ->
        oneTapClient.beginSignIn(signInRequest)
            .addOnSuccessListener(fragmentActivity) {
                continuation.resume(it) { throwable ->
                    Log.e("SignUp UI", "beginSignInGoogleOneTap: ", throwable)
                }
            }
            .addOnFailureListener(fragmentActivity) {
                continuation.resumeWithException(it)
            }
            .addOnCanceledListener {
                Log.d("SignUp UI", "beginSignInGoogleOneTap: cancelled")
                // Runs before the continuation is cancelled, so the fallback is already scheduled
                // when the awaiting coroutine receives CancellationException.
                onCancel()
                continuation.cancel()
            }
    }
