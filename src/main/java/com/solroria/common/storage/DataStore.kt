/*
 * Key-value cache contract: strings are read with a fallback, written or removed, while booleans
 * can only be written.
 */
package com.solroria.common.storage

/**
 * 1) Provides an interface for various storage implementations to be utilized for caching data
 */

interface DataStore {
    fun getString(key: String, defValue: String?): String?
    fun putString(key: String, value: String)
    fun putBoolean(key: String, value: Boolean)
    fun removeString(key: String)
}
