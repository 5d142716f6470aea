/*
 * Wraps an EtagStore and keys its entries by request URL, offering confirm, remove and clear
 * operations that callers can use around the interceptor's own reads and writes.
 */
package com.cylara.network

import java.nio.charset.Charset
import java.security.MessageDigest

import okhttp3.Request

import okio.ByteString

class EtagManager(private val etagStore: EtagStore) {

    fun confirmEtag(request: Request){
        etagStore.confirmHeaders(getKey(request))
    }

    fun clearEtags(){
        etagStore.clearHeaders()
    }

    fun removeEtag(request: Request){
        etagStore.removeHeaders(getKey(request))
    }

    /**
     * Hashes the whole URL string, query included, as UTF-8 with MD5 and returns 32 lowercase hex
     * characters; a new digest per call means no digest state is shared between calls.
     */
    fun getKey(request: Request): String {
        val messageDigest = MessageDigest.getInstance("MD5")
        return ByteString.of(
            *messageDigest.digest(
                request.url.toString().toByteArray(Charset.forName("UTF-8"))
            )
        ).hex()
    }

    interface EtagStore {
        fun getEtag(key: String): String?
        fun putEtag(key: String, etag: String)
        fun getLastModified(key: String): String?
        fun putLastModified(key: String, lastModified: String)
        fun removeHeaders(key: String)
        fun confirmHeaders(key: String)
        fun clearHeaders()
    }

}
