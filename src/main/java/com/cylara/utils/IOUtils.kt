package com.cylara.utils

import java.io.Closeable
import java.io.IOException
import java.nio.charset.Charset

object IOUtils {
    val UTF8: Charset = Charsets.UTF_8

    /** Closes the stream, if any, ignoring a failure to close. */
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            // nothing to do: the stream is being discarded
        }
    }
}
