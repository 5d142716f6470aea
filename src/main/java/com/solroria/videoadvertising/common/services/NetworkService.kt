/*
 * The parsers' and trackers' HTTP GET: fetches a URL with the given timeout in seconds (for both
 * connecting and reading) and returns the whole response body as a stream. A status outside 2xx,
 * or any connection failure, is thrown as an IOException.
 */
package com.solroria.videoadvertising.common.services

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

class NetworkService {

    suspend fun makeGetRequest(url: String, timeoutSeconds: Long): InputStream = withContext(Dispatchers.IO) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            val timeoutMs = TimeUnit.SECONDS.toMillis(timeoutSeconds).toInt()
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            val status = connection.responseCode
            if (status !in 200..299) throw IOException("GET $url failed with status $status")
            ByteArrayInputStream(connection.inputStream.use { it.readBytes() })
        } finally {
            connection.disconnect()
        }
    }
}
