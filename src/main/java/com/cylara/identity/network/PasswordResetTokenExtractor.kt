/*
 * Function object returning the passwordreset token string through getResetPasswordTokenId.
 */
package com.cylara.identity.network

import kotlinx.serialization.json.JsonElement

object PasswordResetTokenExtractor : (JsonElement) -> String {
    override fun invoke(jsonElement: JsonElement): String = jsonElement.getResetPasswordTokenId()
}
