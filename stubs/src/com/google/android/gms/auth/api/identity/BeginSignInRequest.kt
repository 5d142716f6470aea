// Stand-in for Google Play services auth (com.google.android.gms:play-services-auth), not served here:
// the members the identity sign-in screens call. No Google account service exists, so every sign-in
// request fails as "no credential available" and the screens fall back as they do on a device
// without Google accounts.
package com.google.android.gms.auth.api.identity

class BeginSignInRequest private constructor(val googleIdTokenRequestOptions: GoogleIdTokenRequestOptions) {

    class Builder {
        private var options = GoogleIdTokenRequestOptions.builder().build()

        fun setGoogleIdTokenRequestOptions(options: GoogleIdTokenRequestOptions) = apply { this.options = options }

        fun build() = BeginSignInRequest(options)
    }

    class GoogleIdTokenRequestOptions private constructor(
        val isSupported: Boolean,
        val serverClientId: String?,
        val filterByAuthorizedAccounts: Boolean
    ) {
        class Builder {
            private var supported = false
            private var serverClientId: String? = null
            private var filterByAuthorizedAccounts = true

            fun setSupported(supported: Boolean) = apply { this.supported = supported }

            fun setServerClientId(serverClientId: String) = apply { this.serverClientId = serverClientId }

            fun setFilterByAuthorizedAccounts(filter: Boolean) = apply { filterByAuthorizedAccounts = filter }

            fun build() = GoogleIdTokenRequestOptions(supported, serverClientId, filterByAuthorizedAccounts)
        }

        companion object {
            @JvmStatic
            fun builder() = Builder()
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
