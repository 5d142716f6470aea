/*
 * The Android side of the addons' container (PlatformAddonModule's "PlatformAndroidModule"): the
 * application the host runs in, read from the device context. Written from its caller.
 */
package com.sky.core.player.sdk.addon.di

import android.app.Application
import android.content.Context
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.DeviceContextImpl
import com.sky.core.player.sdk.addon.networkLayer.NetworkApi
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

/** A network API given here replaces the container's own one (no caller gives one yet). */
@Suppress("FunctionName")
internal fun DI.Builder.PlatformAddonModuleInit(deviceContext: DeviceContext, api: NetworkApi?) {
    (deviceContext as? DeviceContextImpl)?.context?.let { context ->
        bind<Context>() with singleton { context.applicationContext }
        (context.applicationContext as? Application)?.let { application -> bind<Application>() with singleton { application } }
    }
    if (api != null) bind<NetworkApi>(overrides = true) with singleton { api }
}
