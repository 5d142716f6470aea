/*
 * Keeps ETag and Last-Modified values in memory, keyed by hashed URL, and hands them out only for
 * keys that have been confirmed. Values written by putEtag or putLastModified stay hidden from
 * reads until confirmHeaders is called for that key. Removal or clearing drops the values and the
 * confirmation together.
 */
package com.cylara.network

import java.util.HashMap
import java.util.HashSet

class MappedEtagStore : EtagManager.EtagStore {

    private val etagsMap : MutableMap<String, String> = HashMap()
    private val lastModifiedMap : MutableMap<String, String> = HashMap()
    /**
     * Keys whose stored values may be returned; a key can be confirmed before any value exists for
     * it.
     */
    private val confirmedEtags = HashSet<String>()

    override fun getEtag(key: String): String? {
        return if (confirmedEtags.contains(key)) {
            etagsMap[key]
        } else {
            null
        }
    }

    override fun putEtag(key: String, etag: String) {
        etagsMap[key] = etag
    }

    override fun getLastModified(key: String): String? {
        return if (confirmedEtags.contains(key)) {
            lastModifiedMap[key]
        } else  {
            null
        }
    }

    override fun putLastModified(key: String, lastModified: String) {
        lastModifiedMap[key] = lastModified
    }

    override fun removeHeaders(key: String) {
        etagsMap.remove(key)
        confirmedEtags.remove(key)
        lastModifiedMap.remove(key)
    }

    override fun confirmHeaders(key: String) {
        confirmedEtags.add(key)
    }

    override fun clearHeaders() {
        etagsMap.clear()
        confirmedEtags.clear()
        lastModifiedMap.clear()
    }
}
