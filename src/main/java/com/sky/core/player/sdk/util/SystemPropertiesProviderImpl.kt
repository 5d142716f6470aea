/*
 * Reads Android system properties by calling the hidden SystemProperties.get method through
 * reflection. The method is looked up once per process.
 */
package com.sky.core.player.sdk.util

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

internal class SystemPropertiesProviderImpl : SystemPropertiesProvider {

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun get(key: String): String? {
        // The receiver is null because the method is static. The result is null when the method
        // could not be found or when the invocation returns something that is not a String.
        return getMethod?.invoke(null, key) as? String
    }

    private companion object {
        // Resolved once; null when android.os.SystemProperties cannot be found.
        private val getMethod = findGetMethod()

        /** Just `android.os.SystemProperties.get(key)`, but using reflection. */
        private fun findGetMethod(): Method? {
            return try {
                // Throwable is caught so that linkage errors, as well as lookup exceptions, leave
                // getMethod null.
                Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            } catch (e: Throwable) {
                null
            }
        }
    }
}
