/*
 * Fetches a URL through OkHttp as an Rx Observable and turns the response into an object of a
 * requested class with Jackson, or into one of the nested ApiException subtypes. Network errors
 * are reported as nonfatal before the response handling moves to the computation scheduler. The
 * status code picks the path: a 200 is parsed, and every other code becomes a typed exception.
 * Every exception except not-modified is sent to analytics and then thrown into the stream. A
 * parsed object is wrapped with callbacks that confirm or remove the request's etag in the
 * EtagManager, and the caller decides which one to invoke.
 */
package com.cylara.model.api

import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.DecodingError
import com.cylara.analytics.ServerError
import com.cylara.injection.AppModule
import com.cylara.instrumentation.IgnoredException
import com.cylara.instrumentation.NBCLog
import com.cylara.network.EtagManager
import com.cylara.rx.rxexecute
import java.io.IOException
import java.io.Reader
import java.net.HttpURLConnection
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import rx.Observable
import rx.schedulers.Schedulers

@StabilityInferred(parameters = 0)
class JsonFetcher(
    private val client: OkHttpClient,
    val etagManager: EtagManager,
    private val objectMapper: ObjectMapper,
    private val eventTracker: AnalyticsEventTracker,
) {
    /**
     * Common base type, so a subscriber can catch every fetch failure from this class with one
     * type check; the wrapped cause is optional.
     */
    open class ApiException(
        message: String,
        wrapped: Throwable? = null,
    ) : RuntimeException(
            message,
            wrapped,
        )

    class ApiJsonParseException(
        message: String,
        wrapped: Throwable? = null,
    ) : ApiException(
            message,
            wrapped,
        )

    /**
     * Raised for a 304 response, and the only failure that is not tracked as an analytics error.
     */
    class NoNewDataException(
        message: String,
    ) : ApiException(message)

    class HttpNotOkException(
        message: String,
    ) : ApiException(message)

    class DataNotFoundException(
        message: String,
    ) : ApiException(message)

    class EmptyResponseException(
        message: String,
    ) : ApiException(message)

    /**
     * Container class to hold a parsed API object (fetched from network or cache),
     * and an Etag to confirm or discard depending on what happens elsewhere
     */
    @StabilityInferred(parameters = 1)
    class ResultWithPendingEtag<T : Any>(
        val result: T,
        val confirmEtag: () -> Unit,
        val discardEtag: () -> Unit = {},
        val lastModified: String? = null,
    )

    /**
     * Reified shortcut that passes T's class to the non-inline overload; forceNetwork defaults to
     * false.
     */
    inline fun <reified T : Any> fetchJsonObject(
        url: String,
        forceNetwork: Boolean = false,
    ): Observable<ResultWithPendingEtag<T>?> {
        return fetchJsonObject(url, T::class.java, forceNetwork)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> fetchJsonObject(
        url: String,
        type: Class<T>,
        forceNetwork: Boolean,
    ): Observable<ResultWithPendingEtag<T>?> {
        NBCLog.i("JsonFetcher", "fetchJsonObject $url")
        val request =
            Request
                .Builder()
                .url(url)
                .apply {
                    // Without this flag the client may answer from its HTTP cache; FORCE_NETWORK
                    // makes the request go to the network.
                    if (forceNetwork) {
                        cacheControl(CacheControl.FORCE_NETWORK)
                    }
                }.build()
        return client
            .newCall(request)
            .rxexecute()
            .doOnError {
                // An IOException is wrapped in IgnoredException for the crash report, while the
                // original error still reaches downstream subscribers because doOnError does not
                // consume it.
                var reportedException = it
                if (it is IOException) reportedException = IgnoredException(it)
                AppModule.crashManager.reportNonfatal(reportedException, "LegacyApiManager:fetchJsonObject:$url")
            }.observeOn(Schedulers.computation())
            .map {
                val code = it.code
                var contents: T? = null
                var exception: Throwable? = null
                // Headers are read up front; last-modified is handed to the result, and both
                // headers go to the content-loaded event on a 200.
                val lastModified = it.header("last-modified")
                val etag = it.header("ETag")
                val responseBody: ResponseBody? = it.body
                // For example, 304 gives NoNewDataException and 500 gives
                // HttpNotOkException("Non-200 HTTP Result: 500"); other 2xx codes such as 201 also
                // fall to the else branch.
                when (code) {
                    HttpURLConnection.HTTP_NOT_MODIFIED -> {
                        exception = NoNewDataException("Not modified")
                    }

                    HttpURLConnection.HTTP_NOT_FOUND -> {
                        exception = DataNotFoundException("The feed URL returned 404")
                    }

                    HttpURLConnection.HTTP_NO_CONTENT -> {
                        exception = EmptyResponseException("204 empty")
                    }

                    HttpURLConnection.HTTP_OK -> {
                        // Tracked for every 200, even if parsing fails afterwards.
                        eventTracker.trackContentLoaded(
                            url = url,
                            etag = etag,
                            lastModified = lastModified,
                        )

                        val inputStream: Reader? = responseBody?.charStream()
                        if (inputStream != null) {
                            val startTime = System.currentTimeMillis()
                            try {
                                // A Jackson parse failure becomes ApiJsonParseException; any other
                                // throwable closes the response and is rethrown without an
                                // analytics event.
                                contents = objectMapper.readValue(inputStream, type)
                            } catch (e: JsonProcessingException) {
                                exception = ApiJsonParseException("JSON Parse Issue $url", e)
                            } catch (e: Throwable) {
                                it.close()
                                throw e
                            }
                            val duration = System.currentTimeMillis() - startTime
                            NBCLog.d("MODEL", "Parsed feeds in ${duration}ms")
                        } else {
                            exception = EmptyResponseException("Empty Response")
                        }
                    }
                    else -> {
                        exception = HttpNotOkException("Non-200 HTTP Result: $code")
                    }
                }
                // The response is closed only after the body has been read, because closing first
                // would cut off the char stream. A non-JsonProcessingException thrown while
                // parsing closes the response before it propagates.
                it.close()
                // Set in every branch except a successful parse, so reaching this point with an
                // exception always ends the map by throwing.
                exception?.let { ex ->
                    val analyticsError =
                        when (ex) {
                            is ApiJsonParseException -> {
                                DecodingError(url, ex.message)
                            }
                            is NoNewDataException -> {
                                null
                            }
                            else -> {
                                // For example, a 404 yields ServerError(url, 404, "The feed URL
                                // returned 404").
                                ServerError(url, code, ex.message)
                            }
                        }

                    analyticsError?.let { error -> eventTracker.trackErrorEvent(error) }

                    // A throw inside map is delivered to subscribers as onError.
                    throw ex
                }
                // If Jackson returns null, for instance for a body that is the JSON literal null,
                // this evaluates to null and map emits null, which is why the result type is
                // nullable.
                contents?.let { responseContent ->
                    return@map ResultWithPendingEtag<T>(
                        result = responseContent,
                        confirmEtag = { etagManager.confirmEtag(request) },
                        discardEtag = { etagManager.removeEtag(request) },
                        lastModified = lastModified,
                    )
                }
            }
    }
}
