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
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton

internal object CdnServiceModule {

    fun module(): DI.Module = DI.Module(name = "CdnServiceModule") {
        bind<CdnCapInstructionsService>() with singleton {
            CdnCapInstructionsServiceImpl()
        }

        // The context argument given to the factory is passed into the new service unchanged. The
        // emitter comes from the container, not from this argument.
        bind<CdnMetalistService>() with factory { context: Any ->
            CdnMetalistServiceImpl(
                context = context,
                cdnMetalistServiceEmitter = instance()
            )
        }

        bind<CdnMetalistServiceEmitter>() with factory { context: Any ->
            CdnMetalistServiceEmitterImpl(
                context = context
            )
        }

        bind<NetworkApi>() with singleton {
            NativeNetworkApi()
        }
    }
}
