package com.cylara.identity.jwt

import com.cylara.identity.format
import java.util.Base64

/**
 * Splits a JWT (header.payload.signature, each part Base64url) and reads its header and payload
 * as JSON. The signature is kept as it is and not checked: the server that receives the token
 * checks it.
 */
object JWTDecoder {
    fun decode(token: String): DecodedJWTObject {
        val parts = token.split('.')
        require(parts.size in 2..3) { "A JWT has two dots, this has ${parts.size - 1}" }
        return DecodedJWTObject(
            token = token,
            header = format.parseToJsonElement(parts[0].decodeBase64Url()),
            payload = format.parseToJsonElement(parts[1].decodeBase64Url()),
            signature = parts.getOrNull(2),
        )
    }

    private fun String.decodeBase64Url(): String =
        String(Base64.getUrlDecoder().decode(trimEnd('=')), Charsets.UTF_8)
}
