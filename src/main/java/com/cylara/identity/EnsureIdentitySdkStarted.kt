/*
 * Checks that the identity SDK has started, and otherwise logs the error with its version, then
 * rethrows the exception from require.
 */
package com.cylara.identity

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import co.touchlab.kermit.crashlytics.CrashlyticsLogWriter

fun ensureIdentitySdkStarted() {
    try {
        require(SharedIdentitySDK.hasStarted) {
            "IdentitySDK (${SharedIdentitySDK.version}) has not been started"
        }
    } catch (e: Exception) {
        // Replaces the logger's writers so this error reaches Crashlytics.
        Logger.setLogWriters(CrashlyticsLogWriter())
        Logger.e(e) { "IdentitySDK (${SharedIdentitySDK.version}) has not been started" }
        throw e
    }
}
