/*
 * Configures a Ktor HttpClient with INFO-level logging to the default logger and one shared limit
 * for request, connect and socket timeouts. As a function object it can be passed directly as a
 * client config block.
 */
package com.cylara.identity.network

import io.ktor.client.HttpClientConfig
import io.ktor.client.features.HttpTimeout
import io.ktor.client.features.logging.DEFAULT
import io.ktor.client.features.logging.LogLevel
import io.ktor.client.features.logging.Logger
import io.ktor.client.features.logging.Logging

object IdmMobileClientConfig : (HttpClientConfig<*>) -> Unit {
    override fun invoke(httpClient: HttpClientConfig<*>) {
        httpClient.install(Logging) {
            // headers and bodies carry credentials and session tokens, so only request lines are logged
            level = LogLevel.INFO
            logger = Logger.DEFAULT
        }
        httpClient.install(HttpTimeout) {
            // 45_000L milliseconds is 45 seconds; one value keeps all three limits equal.
            val timeoutMillis = 45_000L
            requestTimeoutMillis = timeoutMillis
            connectTimeoutMillis = timeoutMillis
            socketTimeoutMillis = timeoutMillis
        }
    }
}
