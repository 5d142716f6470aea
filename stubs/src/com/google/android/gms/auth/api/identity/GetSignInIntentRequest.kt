// Stand-in for Google Play services auth (com.google.android.gms:play-services-auth), not served here:
// the members the identity sign-in screens call. No Google account service exists, so every sign-in
// request fails as "no credential available" and the screens fall back as they do on a device
// without Google accounts.
package com.google.android.gms.auth.api.identity

class GetSignInIntentRequest private constructor(val serverClientId: String?) {

    class Builder {
        private var serverClientId: String? = null

        fun setServerClientId(serverClientId: String) = apply { this.serverClientId = serverClientId }

        fun build() = GetSignInIntentRequest(serverClientId)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
