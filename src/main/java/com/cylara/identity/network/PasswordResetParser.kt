/*
 * Decodes the passwordreset object of a response into PasswordReset using the getFormat Json
 * settings.
 */
package com.cylara.identity.network

import com.cylara.identity.getFormat
import com.cylara.identity.network.responses.PasswordReset
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

object PasswordResetParser : (JsonElement) -> PasswordReset {
    /**
     * Throws NullPointerException when passwordreset is absent; mismatched fields fail in
     * decoding.
     */
    override fun invoke(jsonElement: JsonElement): PasswordReset = getFormat().decodeFromJsonElement(
        PasswordReset.serializer(),
        jsonElement.jsonObject["passwordreset"]!!
    )
}
