// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
// here serves. Crash reports go to the device log instead of a crash-reporting service.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        Log.w(TAG, "recorded exception", throwable)
    }

    private val customKeys = mutableMapOf<String, Any>()

    /**
     * Keys are kept without limit and echoed to the log; Crashlytics keeps at most 64 and attaches
     * them to reports.
     */
    private fun putCustomKey(key: String, value: Any) {
        synchronized(customKeys) { customKeys[key] = value }
        Log.d(TAG, "custom key $key=$value")
    }

    fun setCustomKey(key: String, value: String) = putCustomKey(key, value)
    fun setCustomKey(key: String, value: Boolean) = putCustomKey(key, value)
    fun setCustomKey(key: String, value: Int) = putCustomKey(key, value)
    fun setCustomKey(key: String, value: Long) = putCustomKey(key, value)
    fun setCustomKey(key: String, value: Float) = putCustomKey(key, value)
    fun setCustomKey(key: String, value: Double) = putCustomKey(key, value)

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
