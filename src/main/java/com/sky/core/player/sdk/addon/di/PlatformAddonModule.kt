/*
 * Wraps platform setup into a Kodein module named PlatformAndroidModule, built from the device
 * context and an optional network API that defaults to null.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.sdk.addon.networkLayer.NetworkApi
import org.kodein.di.DI

class PlatformAddonModule {
    fun module(
        deviceContext: DeviceContext,
        appConfiguration: AppConfiguration,
        api: NetworkApi? = null
    ): DI.Module = DI.Module(name = "PlatformAndroidModule") {
        PlatformAddonModuleInit(deviceContext, api)
    }
}
