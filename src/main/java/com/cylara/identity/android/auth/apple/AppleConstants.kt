/*
 * Builds the Apple authorization URL that asks for a code and an ID token with name and email
 * scopes, posted back to the redirect URI.
 */
package com.cylara.identity.android.auth.apple

import com.cylara.identity.config.AppleAuthenticationConfig
import java.util.UUID

internal object AppleConstants {

    fun buildAppleURL(config: AppleAuthenticationConfig): String {
        val clientId = config.clientId
        val redirectUri = config.redirectUri
        // A fresh random UUID on each call keeps every state value distinct.
        val state = "${redirectUri}/%7C" + UUID.randomUUID()

        return "${config.authorizeUrl}?" +
                "client_id=$clientId" +
                "&redirect_uri=${redirectUri}/" +
                "&response_type=code%20id_token" +
                "&scope=name%20email" +
                "&response_mode=form_post" +
                "&state=$state"
    }
}
