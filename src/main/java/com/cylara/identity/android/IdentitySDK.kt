package com.cylara.identity.android

/**
 * Identity SDK for the Android platform.
 */
public object IdentitySDK {
    /**
     * Nothing shown sets this to true, so the check reports false unless set elsewhere.
     */
    private var isIdentitySdkStarted: Boolean = false

    /**
     * Check if the SDK has been started.
     */
    internal fun isIdentitySdkStarted(): Boolean {
        return isIdentitySdkStarted
    }
}
