/*
 * Wraps a NetworkHandler and a JsonConverter so callers can make GET and POST calls and get typed
 * results. Each public call has a reified inline overload that only forwards the KClass to a
 * non-inline overload, which does the work. POST bodies are first turned into JSON by the
 * converter and then sent through the handler. Responses come back as ApiResult: Success bodies
 * are decoded or read as text, and Failure and Empty are passed on with their meaning unchanged.
 */
package com.solroria.common.api

import com.solroria.common.ApiResult
import com.solroria.common.json.JsonConverter
import com.solroria.common.networking.NetworkHandler
import kotlin.reflect.KClass

/**
 * Class for making requests to an API.
 * Used to abstract away some of the common boilerplate
 */
class ApiClient(
    private val networkHandler: NetworkHandler,
    private val jsonConverter: JsonConverter
) {

    /**
     * Returns an object that is built from the response body given by the request.
     *
     * @param url The url to request from
     * @param networkRetries The amount of times we should retry failed requests
     * @param apiMediaType The type of data being returned
     */
    @OptIn(ExperimentalStdlibApi::class)
    suspend inline fun <reified T : Any> getApiObject(
        url: String?,
        networkRetries: Int? = null,
        apiMediaType: ApiMediaType = ApiMediaType.JSON
    ): ApiResult<T, out Throwable> = getApiObject(
        T::class,
        url,
        networkRetries,
        apiMediaType
    )

    /**
     * Returns an object that is built from the response body given by the request.
     *
     * @param T: The type that will be created from the response
     * @param kClass The class for the response type
     *
     * @param url The url to request from
     * @param networkRetries The amount of times we should retry failed requests
     * @param apiMediaType The type of data being returned
     */
    @OptIn(ExperimentalStdlibApi::class)
    suspend fun <T : Any> getApiObject(
        kClass: KClass<T>,
        url: String?,
        networkRetries: Int? = null,
        apiMediaType: ApiMediaType = ApiMediaType.JSON
    ): ApiResult<T, out Throwable> {
        // A null networkRetries calls the one-argument makeGetRequest, so the handler's own retry
        // default applies; for example, networkRetries = 3 calls makeGetRequest(url, 3).
        val result = networkRetries?.let {
            networkHandler.makeGetRequest(url, it)
        } ?: networkHandler.makeGetRequest(url)

        // Only Success reaches the converter, whose own ApiResult is returned as-is. Failure is
        // rebuilt around the same error because its success type changes from the raw body to T,
        // and Empty is passed through.
        return when (result) {
            is ApiResult.Success -> jsonConverter.convert(kClass, result.value)
            is ApiResult.Failure -> ApiResult.Failure(result.error)
            is ApiResult.Empty -> ApiResult.Empty
        }
    }


    /**
     * Captures T::class at the call site and forwards it to the KClass overload below.
     */
    @OptIn(ExperimentalStdlibApi::class)
    suspend inline fun <reified T : Any> sendPostBody(
        url: String?,
        body: T,
        apiMediaType: ApiMediaType = ApiMediaType.JSON
    ): ApiResult<String, out Throwable> = sendPostBody(
        T::class, url, body, apiMediaType
    )

    /**
     * Post the [body] encoded as json to [url] parameter
     *
     * Any data that is returned is read as UTF-8 text and wrapped in a [ApiResult.Success].
     *
     * @param T: The type that will be sent to the server
     *
     * @param requestBodyClass The class for the body type
     * @param url The url to request from
     * @param body The body that will be sent to that url as JSON
     * @param apiMediaType The type of data being returned
     */
    @OptIn(ExperimentalStdlibApi::class)
    suspend fun <T : Any> sendPostBody(
        requestBodyClass: KClass<T>,
        url: String?,
        body: T,
        apiMediaType: ApiMediaType = ApiMediaType.JSON
    ): ApiResult<String, out Throwable> {
        // The body is encoded using the given requestBodyClass, and the handler receives only the
        // resulting JSON.
        val json = jsonConverter.unwrapJson(requestBodyClass, body)

        // On Success the value is read fully as UTF-8 and then closed, so the caller gets a plain
        // String and never holds the open body.
        return networkHandler.makePostRequest(url, json)
            .mapSuccessType { try { it.readUtf8() } finally { it.close() } }
    }

    /**
     * Captures both T::class and R::class at the call site, so callers write only the type
     * arguments.
     */
    @OptIn(ExperimentalStdlibApi::class)
    suspend inline fun <reified T : Any, reified R : Any> sendPostBodyForResponse(
        url: String?,
        body: T,
        apiMediaType: ApiMediaType = ApiMediaType.JSON
    ): ApiResult<R, out Throwable> = sendPostBodyForResponse(
        T::class, R::class,
        url, body, apiMediaType
    )

    /**
     * Post the [body] encoded as json to [url] parameter
     *
     * @param T: The type that will be sent to the server
     * @param R: The type that will be built from the response
     *
     * @param requestBodyClass The class for the body type
     * @param responseBodyClass The class for the response type
     * @param url The url to request from
     * @param body The body that will be sent to that url as JSON
     * @param apiMediaType The type of data being returned
     */
    @OptIn(ExperimentalStdlibApi::class)
    suspend fun <T : Any, R : Any> sendPostBodyForResponse(
        requestBodyClass: KClass<T>,
        responseBodyClass: KClass<R>,
        url: String?,
        body: T,
        apiMediaType: ApiMediaType = ApiMediaType.JSON
    ): ApiResult<R, out Throwable> {
        // The request body is encoded the same way as in sendPostBody.
        val json = jsonConverter.unwrapJson(requestBodyClass, body)

        val result = networkHandler.makePostRequest(url, json)

        // Matches the GET path: the response body is decoded into R, and Failure and Empty keep
        // their meaning.
        return when (result) {
            is ApiResult.Success -> jsonConverter.convert(responseBodyClass, result.value)
            is ApiResult.Failure -> ApiResult.Failure(result.error)
            is ApiResult.Empty -> ApiResult.Empty
        }
    }
}
