/*
 * Performs blocking HTTP GET, POST and DELETE requests and image downloads over an
 * HttpURLConnection held by the instance. Each request call opens a fresh connection to its url,
 * then applies the method and headers, connects, records lastResponseCode, and reads the
 * success or error stream into an HttpUtilResponse. The response code must be recorded before any
 * body is read, because the choice of stream depends on it. Every helper catches IOException and
 * logs it, returning null or partial text instead of throwing.
 */
package com.calrara.streamsentrycore.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log

import com.calrara.streamsentrycore.model.HttpUtilResponse

import java.io.BufferedInputStream
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

internal class HttpUtil {

    private companion object {
        const val LOG_TAG = "HttpUtil"
    }

    /**
     * can be either GET, POST or DELETE
     */
    enum class Request {
        /**
         * Only GET gets its own path; every other value is sent as a request with a body.
         */
        GET, POST, DELETE
    }

    /**
     * user agent to be used to make requests
     */
    private var userAgent = ""

    /**
     * reference to the url connection
     */
    private var urlConnection: HttpURLConnection? = null

    /**
     * the response code of the last request that was made
     */
    var lastResponseCode = 0
        private set

    /**
     * passes the specified request parameters to the correct request creation function
     * @param request the type of request to make, can be GET, POST or DELETE
     * @param url the url to request from
     * @param headers the http headers to use in making requests
     * @param postBody the body to send with POST and DELETE requests
     * @return returns the http response from making the http request, or null of an error occurs
     */
    fun createRequestWithResponseCode(
        request: Request,
        url: String,
        headers: HashMap<String, String>,
        postBody: String
    ): HttpUtilResponse? {
        return try {
            setupUrlConnection(url)

            // POST and DELETE both take the body path; GET ignores postBody.
            return when (request) {
                Request.GET -> {
                    makeGetRequest(headers)
                }
                else -> {
                    makeRequestWithBody(request, headers, postBody)
                }
            }

        } catch (e: IOException) {
            Log.e(LOG_TAG, e.toString())
            null
        }

    }

    /**
     * returns a bitmap from a given url
     * @param url the url to create a bitmap from
     * @return returns a bitmap of the content at the provided url, or null if an error occurs
     */
    fun getBitmap(url: String): Bitmap? {
        try {
            // Uses the same shared connection field as the request methods; a fresh connection is
            // opened for each call.
            setupUrlConnection(url)
            urlConnection?.requestMethod = "GET"
            urlConnection?.connect()
            setLastResponseCode()
            // Only exactly 200 is decoded; other 2xx codes such as 204 also return null.
            if (lastResponseCode == HttpURLConnection.HTTP_OK) {
                return constructBitmap(urlConnection)
            }
        } catch (e: IOException) {
            Log.e(LOG_TAG, e.toString())
        }
        return null
    }

    /**
     * performs a GET request on a url
     * @param headers the http headers to use in making requests
     * @return returns the http response from making the http request, or null of an error occurs
     */
    private fun makeGetRequest(headers: HashMap<String, String>?): HttpUtilResponse? {
        return try {
            urlConnection?.requestMethod = "GET"
            if (null != headers && !headers.isEmpty()) {
                // Headers must be set before connect, because HttpURLConnection rejects request
                // properties once it is connected; null or empty maps are skipped.
                setHeaders(urlConnection, headers)
            }
            urlConnection?.connect()
            setLastResponseCode()
            generateResponseFromUrlConnection()
        } catch (e: IOException) {
            Log.e(LOG_TAG, e.toString())
            null
        }
    }

    /**
     * makes a POST or DELETE request and writes the data to the url connection
     * @param request the type of request to make either POST or DELETE
     * @param headers the http headers to use in making requests
     * @param body the body to send with POST and DELETE requests
     * @return returns the http response from making the http request, or null of an error occurs
     */
    private fun makeRequestWithBody(
        request: Request,
        headers: HashMap<String, String>?,
        body: String?
    ): HttpUtilResponse? {
        var writer: BufferedWriter? = null
        var outStream: OutputStream? = null
        try {
            // The enum name supplies the HTTP method text; for example, Request.DELETE sends
            // DELETE.
            urlConnection?.requestMethod = request.name
            if (null != headers && !headers.isEmpty()) {
                setHeaders(urlConnection, headers)
            }
            urlConnection?.doInput = true
            // doOutput must be true before connect, or getting outputStream fails.
            urlConnection?.doOutput = true
            urlConnection?.connect()

            // sets up writer
            outStream = urlConnection?.outputStream
            writer = BufferedWriter(OutputStreamWriter(outStream, "UTF-8"))

            // writes the data to the output stream
            if (null != body) {
                writer.write(body)
            }
            // The body is flushed before the response code is read, because reading the code
            // completes the request. A null body writes nothing but is still flushed.
            writer.flush()

            // returns the response
            setLastResponseCode()
            return generateResponseFromUrlConnection()
        } catch (e: IOException) {
            // Unlike the other paths, this failure is not logged; the finally block still closes
            // both streams.
            return null
        } finally {
            // The writer wraps outStream and is closed first so that any buffered text reaches the
            // stream.
            closeBufferedWriter(writer)
            closeOutputStream(outStream)
        }
    }


    /**
     * creates a http response from the url connection if it is successful and has response content. Otherwise, creates a
     * http response from the url connection error stream. If neither condition is satisfied, returns a http response
     * with null content.
     * @return returns the http response from the request
     */
    private fun generateResponseFromUrlConnection(): HttpUtilResponse {
        var inputStream: BufferedInputStream? = null
        val response: HttpUtilResponse =
            if (isResponseHttpSuccess(lastResponseCode) && null != urlConnection?.inputStream) {
                inputStream = BufferedInputStream(urlConnection?.inputStream)
                val responseText: String = convertInputStreamToString(inputStream)
                // Header fields go into every response, whichever stream supplied the text.
                HttpUtilResponse(lastResponseCode, responseText, urlConnection?.headerFields)
            } else {
                if (null != urlConnection?.errorStream) {
                    val errorStream: InputStream? = urlConnection?.errorStream
                    inputStream = BufferedInputStream(errorStream)
                    val responseText: String = convertInputStreamToString(inputStream)
                    HttpUtilResponse(lastResponseCode, responseText, urlConnection?.headerFields)
                } else {
                    // When neither stream exists, such as an error with no body, the response has
                    // null text but still carries the code and headers.
                    HttpUtilResponse(lastResponseCode, null, urlConnection?.headerFields)
                }
            }
        // At most one of the two streams is opened here, and it is closed after its text has been
        // copied out.
        closeInputStream(inputStream)
        return response
    }

    /**
     * sets the member variable lastResponse code with the response code from the most recent request made on the url
     * connection. If no response code is available, it is set to 400, malformed HTTP error.
     */
    private fun setLastResponseCode() {
        var responseCode = 400
        try {
            // Reading responseCode sends the request if needed and waits for the status line; on
            // IOException the default of 400 is kept.
            responseCode = urlConnection?.responseCode!!
        } catch (e: IOException) {
        }
        lastResponseCode = responseCode
    }

    /**
     * sets up the HttpURLConnection to be used to retrieve a resource
     * @param url the url to connect to
     */
    private fun setupUrlConnection(url: String) {
        urlConnection = URL(url).openConnection() as HttpURLConnection
        urlConnection?.setRequestProperty(
            "user-agent",
            if (!TextUtils.isEmpty(userAgent)) userAgent else ""
        )
    }

    /**
     * takes an input stream's contents and parses it into a string
     * @param inputStream the input stream to parse the contents of
     * @return returns a string of the contents of the input stream
     */
    private fun convertInputStreamToString(inputStream: InputStream): String {
        val buffer = CharArray(1024)
        val out = StringBuilder()
        var read: Int
        try {
            val `in` = InputStreamReader(inputStream, "UTF-8")
            while (true) {
                // Reads up to 1024 characters at a time until -1 is returned. For example, 2500
                // characters take reads of 1024, 1024 and 452. A read error keeps whatever was
                // read before it.
                read = `in`.read(buffer, 0, buffer.size)
                if (read < 0) {
                    break
                }
                out.append(buffer, 0, read)
            }
        } catch (e: IOException) {
            Log.e(LOG_TAG, e.toString())
        }

        return out.toString()
    }

    /**
     * given a http url connection, generates a bitmap by reading its input stream
     * @param urlConnection a HttpUrlConnection that is expecting to return a bitmap
     * @return returns a bitmap of the content at the url
     */
    private fun constructBitmap(urlConnection: HttpURLConnection?): Bitmap? {
        var `is`: InputStream? = null
        return try {
            `is` = BufferedInputStream(urlConnection?.inputStream)
            // decodeStream returns null rather than throwing when the bytes are not an image.
            BitmapFactory.decodeStream(`is`)
        } catch (e: IOException) {
            Log.e(LOG_TAG, e.toString())
            null
        } finally {
            closeInputStream(`is`)
        }
    }

    private fun setHeaders(
        urlConnection: HttpURLConnection?,
        headers: HashMap<String, String>
    ) {
        val keys: Set<String> = headers.keys
        for (key in keys) {
            val value: String? = headers[key]
            // setRequestProperty overwrites any earlier value for the same key, so a user-agent
            // entry in the map replaces the one set in setupUrlConnection.
            urlConnection?.setRequestProperty(key, value)
        }
    }

    private fun closeInputStream(inputStream: InputStream?) {
        if (null != inputStream) {
            try {
                inputStream.close()
            } catch (e: IOException) {
                Log.e(LOG_TAG, e.toString())
            }
        }
    }

    private fun closeOutputStream(outStream: OutputStream?) {
        if (null != outStream) {
            try {
                outStream.close()
            } catch (e: IOException) {
                Log.e(LOG_TAG, e.toString())
            }
        }
    }

    private fun closeBufferedWriter(writer: BufferedWriter?) {
        if (null != writer) {
            try {
                writer.close()
            } catch (e: IOException) {
                Log.e(LOG_TAG, e.toString())
            }
        }
    }

    private fun isResponseHttpSuccess(responseCode: Int): Boolean {
        // The range is half-open: 200 and 299 count as success, 300 does not.
        return 200 <= responseCode && responseCode < 300
    }

}
