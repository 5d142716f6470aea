package com.cylara.identity.network

import com.cylara.identity.network.responses.EmailValidationStatus
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The e-mail checker: tells whether an address can receive mail. */
interface ZeroBounceApi {
    suspend fun validate(emailAddress: String): EmailValidationStatus
}

abstract class ZeroBounceApiImpl : ZeroBounceApi {
    /** The request body of the check: the address to check. */
    protected fun getBody(email: String): String = buildJsonObject { put("email", email) }.toString()
}
