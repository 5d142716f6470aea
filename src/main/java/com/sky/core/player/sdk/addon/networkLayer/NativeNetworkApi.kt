/*
 * Performs HTTP GET and POST calls through OkHttp and reports each outcome as a Result. call moves
 * to the IO dispatcher and picks a request factory by method. It fills the factory with the URL,
 * parameters, headers and an optional tag, enqueues the call, and suspends until the callback
 * fires, all under a coroutine timeout. Non-2xx responses and I/O errors come back as failed
 * Results holding NetworkApiException. The overall timeout is instead thrown as
 * NetworkApiTimeoutException.
 */
package com.sky.core.player.sdk.addon.networkLayer

import com.google.gson.GsonBuilder
import com.sky.core.player.addon.common.DeviceContext
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Response

class NativeNetworkApi(
    private val deviceContext: DeviceContext,
    okHttpClient: OkHttpClient,
) : NetworkApi {
    private val gson = GsonBuilder()
        .disableHtmlEscaping()
        .create()

    /**
     * Derived from the injected client, so the caller's instance keeps its own settings. This copy
     * adds a 10 second connect timeout, redirect following and the RequestParamsInjector
     * interceptor.
     */
    private val okHttpClient: OkHttpClient =
        with(okHttpClient.newBuilder()) {
            connectTimeout(10_000, TimeUnit.MILLISECONDS)
            followRedirects(true)
            addInterceptor(RequestParamsInjector())
            build()
        }

    override suspend fun call(request: Request): Result<NetworkCallResult> {
        return withContext(Dispatchers.IO) {
            buildOkHttpCall(request)
                .let { call ->
                    applyTimeout(request.timeout) {
                        call.await()
                    }
                }
        }
    }

    private fun buildOkHttpCall(request: Request): Call {
        val httpRequest = getRequestFactory(request.httpMethod)
            .apply {
                setUp(
                    httpUrl = request.url.toHttpUrl(),
                    parameters = request.parameters,
                    query = request.query
                )
                setHeaders(request.headers, deviceContext.userAgent)
                // When present, intTimeout becomes a RequestParams tag on the request;
                // request.timeout separately bounds the whole call in applyTimeout.
                request.intTimeout?.let { setTimeout(it.toInt()) }
            }
            .create()

        return okHttpClient.newCall(httpRequest)
    }

    private fun getRequestFactory(method: HttpMethod) = when (method) {
        HttpMethod.post -> PostFactory(gson)
        HttpMethod.get -> GetFactory()
        else -> throw IllegalArgumentException("Unsupported HTTP method: $method")
    }

    // HTTP and I/O errors resolve to a failed Result rather than throwing.
    private suspend fun Call.await(): Result<NetworkCallResult> =
        suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation { cancel() }
            // Cancelling the coroutine, including through withTimeout, cancels the OkHttp call
            // through the handler registered above.
            enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // Success means a 2xx code; any other code, such as 404, resumes with a
                    // failure carrying the body text and that code.
                    try {
                        response.takeIf(Response::isSuccessful)
                            ?.let { continuation.resume(Result.success(it.toCallResult())) }
                            ?: continuation.resume(Result.failure(response.toNetworkApiException()))
                    } catch (e: IOException) {
                        continuation.resume(Result.failure(e.toNetworkApiException()))
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    // A socket timeout becomes NetworkApiTimeoutException; other I/O errors become
                    // NetworkApiException with no code.
                    continuation.resume(Result.failure(e.toNetworkApiException()))
                }
            })
        }

    private suspend fun <T> applyTimeout(
        timeout: Long,
        block: suspend () -> T
    ): T {
        return try {
            // withTimeout counts milliseconds, so a timeout of 5000 cancels the call if no
            // response arrives within five seconds.
            withTimeout(timeout) { block() }
        } catch (e: TimeoutCancellationException) {
            throw NetworkApiTimeoutException(e.getMessageOrToString())
        }
    }

    internal fun Response.toCallResult() =
        NetworkCallResult(httpResponseCode = code, response = bodyAsString())

    /**
     * A missing body gives the empty string; string() reads and closes the body, so each response
     * is read once.
     */
    private fun Response.bodyAsString() = body?.string() ?: ""

    private fun Response.toNetworkApiException() = NetworkApiException(bodyAsString(), code)

    private fun IOException.toNetworkApiException(): NetworkApiException {
        return when (this) {
            is SocketTimeoutException -> NetworkApiTimeoutException(getMessageOrToString())
            else -> NetworkApiException(getMessageOrToString(), null)
        }
    }

    private fun Exception.getMessageOrToString(): String = this.message ?: toString()
}
