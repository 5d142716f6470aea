package com.cylara.identity.android

import com.cylara.identity.SharedIdentitySDK

/**
 * Identity SDK for the Android platform.
 */
public object IdentitySDK {
    /**
     * Nothing sets this; the check below also asks whether startIdentitySdk has run.
     */
    private var isIdentitySdkStarted: Boolean = false

    /**
     * Check if the SDK has been started.
     */
    internal fun isIdentitySdkStarted(): Boolean {
        return isIdentitySdkStarted || SharedIdentitySDK.hasStarted
    }
}
