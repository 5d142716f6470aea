/*
 * Extension helpers pull the session token id, profile and password-reset token out of identity
 * JSON responses, and copy header maps onto Ktor requests.
 */
package com.cylara.identity.network

import com.cylara.identity.getFormat
import com.cylara.identity.network.responses.Profile
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Each !! throws NullPointerException when session or tokenId is missing; jsonObject throws if the
 * element isn't an object.
 */
fun JsonElement.getTokenId(): String? = jsonObject["session"]!!.jsonObject["tokenId"]!!.jsonPrimitive.content

fun JsonElement.getProfile() = getFormat().decodeFromJsonElement<Profile>(
    jsonObject["profile"]!!
)

fun JsonElement.getResetPasswordTokenId() = jsonObject["passwordreset"]!!.jsonObject["token"]!!.jsonPrimitive.content

fun HttpRequestBuilder.addHeaders(commonHeaders: Map<String, Any?>) {
    // Each entry becomes one header through Ktor's header, which appends the value's string form
    // and skips null values.
    commonHeaders.forEach {
        this.header(it.key, it.value)
    }
}
