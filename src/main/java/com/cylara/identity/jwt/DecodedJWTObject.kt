/*
 * Holds a JWT that has already been split into its raw token, optional JSON header and payload,
 * and signature, and reads claims out of the payload. Claim reads go through one helper that
 * treats the payload as a JSON object. Equality, hashing and the string form all use the same four
 * fields.
 */
package com.cylara.identity.jwt

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A Basic class that represents a decoded JWT object.
 *
 * @property token String
 * @property header JsonElement?
 * @property payload JsonElement?
 * @property signature String?
 * @constructor
 */
class DecodedJWTObject internal constructor(
    private val token: String,
    private val header: JsonElement?,
    private val payload: JsonElement?,
    private val signature: String?
) {
    /**
     * Helper function that will return the email from the payload if there is one.
     */
    val email: String?
        get() = getPayloadObject("email")

    /**
     * A helper function that accesses the payload element as an object and
     * extracts the element for the key as a primitive.
     *
     * @param key String
     * @return String?
     */
    private fun getPayloadObject(key: String): String? {
        // Any null along the chain gives null: a missing payload, or a payload without the key.
        // The library accessors throw IllegalArgumentException if the payload is not a JSON object
        // or the value is not a primitive.
        return payload
            ?.jsonObject
            ?.get(key)
            ?.jsonPrimitive
            ?.content
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DecodedJWTObject) return false

        if (token != other.token) return false
        if (header != other.header) return false
        if (payload != other.payload) return false
        if (signature != other.signature) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier combination over the same four fields that equals compares,
     * with null counted as 0, so equal objects always hash alike.
     */
    override fun hashCode(): Int {
        var result = token.hashCode()
        result = 31 * result + (header?.hashCode() ?: 0)
        result = 31 * result + (payload?.hashCode() ?: 0)
        result = 31 * result + (signature?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DecodedJWTObject(token=$token, header=$header, payload=$payload, signature=$signature)"
    }
}
