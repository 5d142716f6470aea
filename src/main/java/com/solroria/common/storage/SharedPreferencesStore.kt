/*
 * Backs the storage contract with one private SharedPreferences file named "com.solroria.common",
 * so every instance, whatever Context built it, reads and writes the same entries. Each write goes
 * through apply(), which updates memory at once and persists to disk in the background without
 * reporting failure.
 */
package com.solroria.common.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * 2) Provides an implementation of DataStore using SharedPreferences
 */
class SharedPreferencesStore(val context: Context) : DataStore {

    private val prefs = context.getSharedPreferences("com.solroria.common", Context.MODE_PRIVATE)

    override fun getString(key: String, defValue: String?): String? {
        return prefs.getString(key, defValue)
    }

    override fun putString(key: String, value: String) {
        with(editor) {
            putString(key, value)
            apply()
        }
    }

    override fun putBoolean(key: String, value: Boolean) {
        with(editor) {
            putBoolean(key, value)
            apply()
        }
    }

    override fun removeString(key: String) {
        with(editor) {
            remove(key)
            apply()
        }
    }

    /**
     * A getter, not a stored value, so each write opens its own fresh Editor.
     */
    private val editor: SharedPreferences.Editor
        get() = prefs.edit()
}
