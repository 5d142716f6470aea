package com.cylara.identity

/**
 * Build constants of the SDK (a build plugin wrote this class from the SDK's build settings).
 * The version this copy of the SDK carries is not known.
 */
object BuildKonfig {
    const val identitySDKVersion: String = "unknown"
}
