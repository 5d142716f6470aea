/*
 * Registers the CDN-related services in a Kodein module. The cap-instructions service and the
 * network API are singletons, shared by every caller of the container. The metalist service and
 * its emitter are factories that take a caller-supplied context argument, so each request builds a
 * new object. The metalist service gets its emitter from the same container, which ties the two
 * bindings together.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.addon.networkLayer.NativeNetworkApi
import com.sky.core.player.sdk.addon.networkLayer.NetworkApi
import com.sky.core.player.sdk.liveactions.CdnMetalistService
import com.sky.core.player.sdk.liveactions.CdnMetalistServiceEmitter
import com.sky.core.player.sdk.liveactions.CdnMetalistServiceEmitterImpl
import com.sky.core.player.sdk.liveactions.CdnMetalistServiceImpl
import com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions.CdnCapInstructionsService
import com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions.CdnCapInstructionsServiceImpl
import com.sky.core.player.sdk.data.DeviceContextArgs
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton

internal object CdnServiceModule {

    fun module(): DI.Module = DI.Module(name = "CdnServiceModule") {
        bind<CdnCapInstructionsService>() with singleton {
            CdnCapInstructionsServiceImpl(
                cachingOkHttpClient = instance("CACHING_OKHTTP_CLIENT"),
                gson = instance(),
                coroutineScope = instance("ASYNC_COROUTINE_SCOPE"),
            )
        }

        // The context argument given to the factory is handed on to the emitter binding, which
        // builds a new emitter for it.
        bind<CdnMetalistService>() with factory { context: Any ->
            CdnMetalistServiceImpl(
                networkApi = instance(),
                gson = instance(),
                coroutineScope = instance("ASYNC_COROUTINE_SCOPE"),
                cdnMetalistServiceEmitter = instance(arg = context),
            )
        }

        bind<CdnMetalistServiceEmitter>() with factory { context: Any ->
            CdnMetalistServiceEmitterImpl()
        }

        bind<NetworkApi>() with singleton {
            NativeNetworkApi(
                deviceContext = instance(arg = DeviceContextArgs(instance("APPLICATION_CONTEXT"), instance())),
                okHttpClient = instance(),
            )
        }
    }
}
