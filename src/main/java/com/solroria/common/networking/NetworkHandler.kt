/*
 * Sends HTTP requests through one shared OkHttpClient and reports each outcome as an ApiResult,
 * either the response body's source or a Throwable. makePostRequest and makeGetRequest only build
 * a Request and pass it to performRequest. performRequest runs the blocking call on the IO
 * dispatcher and sends any failure to handleRequestError. handleRequestError calls performRequest
 * again until the retry count reaches zero. POST requests are never retried, and interrupted or
 * cancelled calls are not retried either.
 */
package com.solroria.common.networking

import com.solroria.common.ApiResult
import com.solroria.common.coroutines.dispatchIoBoundBlock
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSource

class NetworkHandler(private val client: OkHttpClient) {

    private val jsonMediaType = JSON_MEDIA_TYPE_STR.toMediaTypeOrNull()

    /**
     * Starts a POST request and suspends until it has a result
     *
     * @param url the url to post the request to
     * @param content The string content to include in the post
     * @return result of the request
     */
    suspend fun makePostRequest(url:String?, content: String): ApiResult<BufferedSource, Throwable> {
        val body = RequestBody.create(jsonMediaType, content)
        val request = Request.Builder().url(url.orEmpty()).post(body).build()
        // POST passes zero retries, so the first failure is returned straight to the caller.
        return performRequest(request, 0)
    }

    /**
     * Starts a GET request and suspends until it has a result
     *
     * @param url the url to get
     * @param retryAttempts (0 for default)the nummber of times to retry the
     * request if it fails
     * @return result of the request
     */
    suspend fun makeGetRequest(url: String?, retryAttempts: Int = 0): ApiResult<BufferedSource, Throwable> {
        val request = Request.Builder().url(url.orEmpty()).build()
        // With retryAttempts n, the request is tried up to n+1 times in total.
        return performRequest(request, retryAttempts)
    }

    /**
     * Retries are recursive: each failed attempt goes through handleRequestError, which calls this
     * again with one fewer remaining retry.
     */
    internal suspend fun performRequest(request: Request, remainingRetries: Int): ApiResult<BufferedSource, Throwable> {
        var response: Response? = null
        try {
            response = dispatchIoBoundBlock {
                client.newCall(request).execute()
            }

            val responseBody = response.body
            val result = if (response.isSuccessful && responseBody != null) {
                // The response is left open because the returned source reads from the live body,
                // so the caller must consume and close it.
                ApiResult.Success(responseBody.source())
            } else {
                // read the error body before the response is closed
                val exception = createException(response)
                try {
                    // Closing a failed response frees its connection before any retry starts a new
                    // call.
                    response.close()
                } catch (ignored: Throwable) {
                    //do nothing
                }
                handleRequestError(request, remainingRetries, exception)
            }
            return result
        } catch (e: Exception) {
            try {
                //The response body needs to be closed if there
                //is an exception thrown from when the data
                //is read
                response?.close()
            } catch (ignored: Throwable) {
                //do nothing
            }
            //this will not retry if the call has already been
            //canceled
            return if (e is InterruptedIOException || e is CancellationException) {
                ApiResult.Failure(e)
            } else {
                // Other exceptions, such as connection IOExceptions, count as failed attempts and
                // may be retried.
                handleRequestError(request, remainingRetries, e)
            }
        }
    }

    internal suspend fun handleRequestError(request: Request, remainingRetries: Int, e: Throwable) : ApiResult<BufferedSource, Throwable> =
        if (remainingRetries <= 0) {
            ApiResult.Failure(e)
        } else {
            performRequest(request, remainingRetries - 1)
        }

    private fun createException(response: Response): Throwable {
        val body = response.body
        return if (body != null) {
            // string() reads the whole error body into the message, which is why this must run
            // before the response is closed.
            IOException("Network exception with status: ${response.code}\n${body.string()}")
        } else {
            IOException("Network exception with status: ${response.code}")
        }
    }

    companion object {
        /**
         * Content type given to every POST body.
         */
        const val JSON_MEDIA_TYPE_STR = "application/json; charset=utf-8"
    }
}
