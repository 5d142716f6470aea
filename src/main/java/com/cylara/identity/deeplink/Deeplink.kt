/*
 * Models the links the identity flow handles, where each variant's companion is a DeeplinkMatcher
 * that recognises its URL shape and builds the variant.
 */
package com.cylara.identity.deeplink

import io.ktor.http.Url
import io.ktor.http.fullPath

internal sealed class Deeplink {
    object None : Deeplink()

    data class CreateNewPassword internal constructor(
        val token: String,
        val code: String,
    ) : Deeplink() {
        companion object : DeeplinkMatcher {
            /**
             * All three conditions must hold, and the path test is a substring match, so any path
             * containing reset-password qualifies.
             */
            override fun matches(url: Url): Boolean =
                url.fullPath.contains("reset-password") &&
                        url.parameters.contains("token") &&
                        url.parameters.contains("code")

            /**
             * Meant to follow matches, so both parameters exist, and orEmpty keeps the fields
             * non-null if it is called directly.
             */
            override fun parse(url: Url): Deeplink = CreateNewPassword(
                token = url.parameters["token"].orEmpty(),
                code = url.parameters["code"].orEmpty(),
            )
        }
    }
}
