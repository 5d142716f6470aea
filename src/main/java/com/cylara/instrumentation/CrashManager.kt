package com.cylara.instrumentation

/**
 * An abstraction to crash reporting
 */
interface CrashManager {
    /**
     * Log message
     */
    fun log(message: String)

    /**
     * Set String Crashlytics key
     */
    fun set(key: CrashlyticsKey, value: String)

    /**
     * Set Boolean Crashlytics key
     */
    fun set(key: CrashlyticsKey, value: Boolean)

    /**
     * Set Int Crashlytics key
     */
    fun set(key: CrashlyticsKey, value: Int)

    /**
     * Set Long Crashlytics key
     */
    fun set(key: CrashlyticsKey, value: Long)

    /**
     * Set Float Crashlytics key
     */
    fun set(key: CrashlyticsKey, value: Float)

    /**
     * Set Double Crashlytics key
     */
    fun set(key: CrashlyticsKey, value: Double)

    /**
     * Report non-fatal issue
     */
    fun reportNonfatal(t: Throwable, context: String)
}
