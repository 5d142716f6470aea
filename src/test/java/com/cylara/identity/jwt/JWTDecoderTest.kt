/*
 * Builds tokens from JSON parts, encoded as unpadded Base64url, and checks what JWTDecoder.decode
 * reads from them. It expects the email claim from the second part, null when that claim is
 * absent, and an IllegalArgumentException for text without dots.
 */
package com.cylara.identity.jwt

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Base64

/** Continue with Apple reads the user's e-mail from the id_token the sign-in page returns. */
class JWTDecoderTest {
    private fun part(json: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray())

    @Test
    fun emailComesFromThePayload() {
        // A non-ASCII address checks that the payload is decoded as UTF-8, the charset toByteArray
        // uses by default.
        val token = part("""{"alg":"RS256"}""") + "." + part("""{"sub":"001.a","email":"zoë@mail.example"}""") + ".sig"
        assertEquals("zoë@mail.example", JWTDecoder.decode(token).email)
    }

    @Test
    fun tokenWithoutEmailGivesNull() {
        // Two parts with no signature still decode.
        assertNull(JWTDecoder.decode(part("{}") + "." + part("""{"sub":"x"}""")).email)
    }

    @Test(expected = IllegalArgumentException::class)
    fun textWithoutDotsIsRejected() {
        JWTDecoder.decode("not-a-token")
    }
}
