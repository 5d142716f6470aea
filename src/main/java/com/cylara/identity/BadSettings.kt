/*
 * Settings implementation that stores nothing: it reports no keys and a size of zero, hasKey is
 * false, and the Int, Long, String, Float and Double getters return the caller's default. Every
 * put, remove and clear call, getBoolean, and each OrNull getter throw IllegalStateException
 * through error(). So only reads of those five types with a default succeed.
 */
package com.cylara.identity

import com.russhwolf.settings.Settings

class BadSettings : Settings {
    override val keys: Set<String> = emptySet()

    override val size: Int = 0

    override fun clear() {
        error("Not implemented yet")
    }

    override fun remove(key: String) {
        error("Not implemented yet")
    }

    /**
     * Always false, so a caller that checks first sees nothing stored.
     */
    override fun hasKey(key: String)= false

    override fun putInt(key: String, value: Int) {
        error("Not implemented yet")
    }

    /**
     * Returns the default unchanged: getInt("a", 5) yields 5.
     */
    override fun getInt(key: String, defaultValue: Int) = defaultValue

    override fun putLong(key: String, value: Long) {
        error("Not implemented yet")
    }

    override fun getLong(key: String, defaultValue: Long) = defaultValue

    override fun putString(key: String, value: String) {
        error("Not implemented yet")
    }

    override fun getString(key: String, defaultValue: String) = defaultValue

    override fun putFloat(key: String, value: Float) {
        error("Not implemented yet")
    }

    override fun getFloat(key: String, defaultValue: Float) = defaultValue

    override fun putDouble(key: String, value: Double) {
        error("Not implemented yet")
    }

    override fun getDouble(key: String, defaultValue: Double) = defaultValue

    override fun putBoolean(key: String, value: Boolean) {
        error("Not implemented yet")
    }

    /**
     * Unlike the other typed getters, this throws even when a default is given.
     */
    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        error("Not implemented yet")
    }

    /**
     * The nullable getters throw rather than returning null.
     */
    override fun getIntOrNull(key: String): Int? {
        error("Not implemented yet")
    }

    override fun getLongOrNull(key: String): Long? {
        error("Not implemented yet")
    }

    override fun getStringOrNull(key: String): String? {
        error("Not implemented yet")
    }

    override fun getFloatOrNull(key: String): Float? {
        error("Not implemented yet")
    }

    override fun getDoubleOrNull(key: String): Double? {
        error("Not implemented yet")
    }

    override fun getBooleanOrNull(key: String): Boolean? {
        error("Not implemented yet")
    }
}
