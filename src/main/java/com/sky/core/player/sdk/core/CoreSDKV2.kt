/*
 * Gives a process-wide singleton whose device-id calls go to a CoreSDKImpl built with no-op
 * factory and DI callbacks.
 */
package com.sky.core.player.sdk.core

import com.sky.core.player.sdk.util.UniqueDeviceIdProviderImpl

public object CoreSDKV2 {
    private val coreSdkImpl: CoreSDKImpl = CoreSDKImpl({ _, _ -> null }, UniqueDeviceIdProviderImpl(), { null })

    /**
     * Get the Unique Device Id
     */
    public fun getUniqueDeviceId(): String = coreSdkImpl.getUniqueDeviceId()
}
