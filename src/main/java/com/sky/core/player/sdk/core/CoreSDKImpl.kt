/*
 * Returns a device id that is read from the injected provider only on the first request and cached
 * after that. The DI-backed value is also produced lazily, so provideDiWhenReady runs only when
 * that property is first read.
 */
package com.sky.core.player.sdk.core

import com.sky.core.player.sdk.util.UniqueDeviceIdProvider

public open class CoreSDKImpl(
    private val factory: (Any?, Any?) -> Any?,
    uniqueDeviceIdProvider: UniqueDeviceIdProvider,
    provideDiWhenReady: () -> Any?
) {

    private val lazyUniqueDeviceId: Lazy<String> = lazy { uniqueDeviceIdProvider.getDrmDeviceId() }

    private val networkStatsProvider by lazy { provideDiWhenReady() }

    /**
     * Get the Unique Device Id
     */
    public fun getUniqueDeviceId(): String = lazyUniqueDeviceId.value

}
