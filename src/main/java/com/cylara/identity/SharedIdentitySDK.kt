/*
 * Reports the SDK version, and treats an IllegalStateException from requireIdentityKoin as not
 * started.
 */
package com.cylara.identity

object SharedIdentitySDK {
    val version: String
        get() = BuildKonfig.identitySDKVersion

    val hasStarted: Boolean
        get() = try {
            requireIdentityKoin()
            true
        } catch (e: IllegalStateException) {
            false
        }
}
