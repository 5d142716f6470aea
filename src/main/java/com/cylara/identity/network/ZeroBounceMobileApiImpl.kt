package com.cylara.identity.network

import com.cylara.identity.IDMContext
import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.format
import com.cylara.identity.network.responses.EmailValidationStatus

import io.ktor.client.HttpClient
import io.ktor.client.features.HttpTimeout
import io.ktor.client.features.logging.DEFAULT
import io.ktor.client.features.logging.LogLevel
import io.ktor.client.features.logging.Logger
import io.ktor.client.features.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import io.ktor.utils.io.readUTF8Line

import kotlinx.serialization.decodeFromString
import org.koin.core.component.inject

/**
 * Email validation over ktor; the context (with the checker's base URL) comes from the SDK's Koin
 * application, so the SDK must be started before validate is called.
 */
class ZeroBounceMobileApiImpl : ZeroBounceApiImpl(), IdentityKoinComponent {

    private val client = HttpClient {
        install(Logging) {
            logger = Logger.DEFAULT
            level = LogLevel.INFO
        }
        install(HttpTimeout) {
            // One 45-second limit applies to the whole request, the connect and socket reads
            // alike.
            val timeout = 45_000L
            requestTimeoutMillis = timeout
            connectTimeoutMillis = timeout
            socketTimeoutMillis = timeout
        }
    }
    private val context: IDMContext by inject()

    override suspend fun validate(email: String): EmailValidationStatus {
        val response = client.post<HttpResponse> {
            setupUrl(this, "sdk/api/emailvalidation/")
            body = getBody(email)
            contentType(ContentType.Application.Json)
        }
        // The validation result is read from the first line of the response body.
        return format.decodeFromString(response.content.readUTF8Line()!!)
    }

    private fun setupUrl(builder: HttpRequestBuilder, path: String) {
        builder.url {
            takeFrom(context.zeroBounceUrl)
            // encodedPath replaces any path taken from zeroBounceUrl rather than appending to it.
            encodedPath = path
        }
    }
}
