// Stand-in for ExoPlayer 2's OkHttp extension (com.google.android.exoplayer2:extension-okhttp),
// which no registry here serves at 2.19.1. Written from its callers (ReExoPlayer, ExoDrmUtils):
// an HttpDataSource.Factory whose data sources make their requests through the caller's OkHttp
// Call.Factory (so the caller's interceptors see every playlist and segment request).
package com.google.android.exoplayer2.ext.okhttp

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class OkHttpDataSourceFactory(
    private val callFactory: Call.Factory,
    private val userAgent: String?
) : HttpDataSource.Factory {

    private val defaultRequestProperties = mutableMapOf<String, String>()

    /**
     * Unlike the library, whose factory shares its default properties with the data sources it has
     * already made so that a new set reaches them too, createDataSource here gives each source its
     * own copy, so only sources created afterwards see these properties.
     */
    override fun setDefaultRequestProperties(defaultRequestProperties: Map<String, String>): HttpDataSource.Factory {
        this.defaultRequestProperties.clear()
        this.defaultRequestProperties.putAll(defaultRequestProperties)
        return this
    }

    override fun createDataSource(): HttpDataSource =
        OkHttpDataSource(callFactory, userAgent, defaultRequestProperties.toMap())
}

class OkHttpDataSource(
    private val callFactory: Call.Factory,
    private val userAgent: String?,
    defaultRequestProperties: Map<String, String>
) : BaseDataSource(true), HttpDataSource {

    private val requestProperties = defaultRequestProperties.toMutableMap()
    private var dataSpec: DataSpec? = null
    private var response: Response? = null
    private var stream: InputStream? = null
    private var bytesToRead = C.LENGTH_UNSET.toLong()
    private var bytesRead = 0L
    private var opened = false

    override fun open(dataSpec: DataSpec): Long {
        this.dataSpec = dataSpec
        bytesRead = 0
        transferInitializing(dataSpec)
        val builder = Request.Builder().url(dataSpec.uri.toString())
        (requestProperties + dataSpec.httpRequestHeaders).forEach { (k, v) -> builder.header(k, v) }
        // The library also sends Accept-Encoding: identity when the spec does not allow gzip; no
        // such header is added here.
        userAgent?.let { builder.header("User-Agent", it) }
        if (dataSpec.position != 0L || dataSpec.length != C.LENGTH_UNSET.toLong()) {
            val end = if (dataSpec.length == C.LENGTH_UNSET.toLong()) "" else (dataSpec.position + dataSpec.length - 1).toString()
            builder.header("Range", "bytes=${dataSpec.position}-$end")
        }
        val body = dataSpec.httpBody?.toRequestBody()
        builder.method(dataSpec.httpMethodString, body ?: if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) ByteArray(0).toRequestBody() else null)
        val response = try {
            callFactory.newCall(builder.build()).execute()
        } catch (e: IOException) {
            throw HttpDataSource.HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN)
        }
        this.response = response
        // Every unsuccessful answer throws here, while the library treats a 416 whose document
        // size equals the requested position as an opened, empty read.
        if (!response.isSuccessful) {
            val errorBody = response.body?.bytes() ?: ByteArray(0)
            val headers = response.headers.toMultimap()
            response.close()
            throw HttpDataSource.InvalidResponseCodeException(response.code, response.message, null, headers, dataSpec, errorBody)
        }
        val input = response.body!!.byteStream()
        // A server that ignores the range answers 200 with the whole body: skip to the position.
        if (response.code == 200 && dataSpec.position > 0) input.skip(dataSpec.position)
        stream = input
        val contentLength = response.body!!.contentLength()
        bytesToRead = when {
            dataSpec.length != C.LENGTH_UNSET.toLong() -> dataSpec.length
            contentLength >= 0 -> if (response.code == 200) contentLength - dataSpec.position else contentLength
            else -> C.LENGTH_UNSET.toLong()
        }
        opened = true
        transferStarted(dataSpec)
        return bytesToRead
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        var toRead = length
        if (bytesToRead != C.LENGTH_UNSET.toLong()) {
            val remaining = bytesToRead - bytesRead
            if (remaining == 0L) return C.RESULT_END_OF_INPUT
            toRead = minOf(toRead.toLong(), remaining).toInt()
        }
        val read = try {
            stream!!.read(buffer, offset, toRead)
        } catch (e: IOException) {
            throw HttpDataSource.HttpDataSourceException.createForIOException(e, dataSpec!!, HttpDataSource.HttpDataSourceException.TYPE_READ)
        }
        if (read == -1) return C.RESULT_END_OF_INPUT
        bytesRead += read
        bytesTransferred(read)
        return read
    }

    override fun getUri(): Uri? = response?.request?.url?.toString()?.let(Uri::parse)

    override fun close() {
        response?.close()
        response = null
        stream = null
        if (opened) {
            opened = false
            transferEnded()
        }
    }

    override fun setRequestProperty(name: String, value: String) { requestProperties[name] = value }
    override fun clearRequestProperty(name: String) { requestProperties.remove(name) }
    override fun clearAllRequestProperties() = requestProperties.clear()
    override fun getResponseCode(): Int = response?.code ?: -1
    override fun getResponseHeaders(): Map<String, List<String>> = response?.headers?.toMultimap() ?: emptyMap()

}
