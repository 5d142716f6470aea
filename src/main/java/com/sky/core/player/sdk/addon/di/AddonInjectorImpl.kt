/*
 * Builds the Kodein container that addon code resolves its dependencies from. Constructor
 * arguments are captured by separate named modules, each filled by a binding helper or inline
 * bindings, and all of them are imported into one container exposed as di. Several bindings hand
 * this injector itself to the objects they create, so those objects resolve further dependencies
 * from the same container. The modules are declared as fields before di because Kotlin initialises
 * properties in declaration order, and di reads them while it is being built.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.internal.data.PlayerMetadata
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.AddonReplayableEvent
import com.sky.core.player.addon.common.util.ReplayBuffer
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.addon.mediaTailor.MediaTailorAdvertServiceFactory
import com.sky.core.player.sdk.addon.mediaTailor.MediaTailorAdvertServiceFactoryArgs
import com.sky.core.player.sdk.addon.mediaTailor.MediaTailorAdvertServiceFactoryImpl
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAdTrackingDispatcherFactory
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAdTrackingDispatcherFactoryImpl
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAnalyticsSessionFactory
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAnalyticsSessionFactoryImpl
import com.sky.core.player.sdk.addon.mediaTailor.analytics.LivePrerollAnalyticsSessionFactory
import com.sky.core.player.sdk.addon.mediaTailor.analytics.LivePrerollAnalyticsSessionFactoryImpl
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAnalyticsSessionListener
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAnalyticsSessionListenerArgs
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorAnalyticsSessionListenerImpl
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorMainAssetAdRepository
import com.sky.core.player.sdk.addon.mediaTailor.analytics.MediaTailorMainAssetAdRepositoryImpl
import com.sky.core.player.sdk.addon.mediaTailor.network.MediaTailorNetworkService
import com.sky.core.player.sdk.addon.mediaTailor.network.MediaTailorNetworkServiceImpl
import java.lang.ref.WeakReference
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider

/**
 * Open to subclassing. bufferCapacity defaults to 10 and, like the buffered event name list, is
 * passed only to the core addon bindings.
 */
open class AddonInjectorImpl(
    deviceContext: DeviceContext,
    appConfiguration: AppConfiguration,
    advertisingConfiguration: AdvertisingConfiguration?,
    obfuscatedProfileIds: Map<*, *>,
    obfuscatedPersonaIds: Map<*, *>,
    sessionToken : String? = null,
    weakPlayerReference: WeakReference<*>?,
    mediaMetadata: PlayerMetadata? = null,
    bufferCapacity: Int = 10,
    bufferedPlayerEventNames: List<String>? = null,
) : AddonInjector {

    /**
     * Takes the player reference, session and metadata inputs, and also this injector.
     */
    private val coreAddonModule = DI.Module(name = "CoreAddonModule") {
        bindCoreAddon(
            weakPlayerRef = weakPlayerReference,
            deviceContext = deviceContext,
            sessionToken = sessionToken,
            bufferCapacity = bufferCapacity,
            appConfiguration = appConfiguration,
            mediaMetadata = mediaMetadata,
            bufferedEventNames = bufferedPlayerEventNames,
            injector = this@AddonInjectorImpl,
            obfuscatedProfileIds = obfuscatedProfileIds,
            obfuscatedPersonaIds = obfuscatedPersonaIds
        )
    }
    private val coroutinesModule = DI.Module(name = "CoroutinesModule") { bindCoroutines() }
    private val contentProtectionModule = DI.Module(name = "ContentProtectionModule") { bindContentProtection() }

    /**
     * Apart from the core module, this is the only module that receives the nullable advertising
     * configuration and the weak player reference.
     */
    private val videoAdsConfigModule = DI.Module(name = "VideoAdsConfigModule") {
        bindVideoAdsConfig(
            appConfiguration,
            advertisingConfiguration,
            weakPlayerReference
        )
    }
    /**
     * Provider bindings build a new instance on every lookup. Factory bindings take an argument at
     * lookup time and build from it.
     */
    private val mediaTailorModule = DI.Module(name = "MediaTailorModule") {
        // The constructor dependency is resolved by type from the combined container, so one of
        // the imported modules must bind it.
        bind<MediaTailorNetworkService>() with provider { MediaTailorNetworkServiceImpl(instance(), instance()) }
        bind<MediaTailorMainAssetAdRepository>() with provider { MediaTailorMainAssetAdRepositoryImpl(instance()) }
        // The advert service factory and the session listener both receive this injector along
        // with their lookup argument.
        bind<MediaTailorAdvertServiceFactory>() with factory { args: MediaTailorAdvertServiceFactoryArgs ->
            MediaTailorAdvertServiceFactoryImpl(
                args.proxyEndpoint, instance(), instance(arg = args.proxyEndpoint),
                instance(arg = MediaTailorAnalyticsSessionListenerArgs(args.callbackDelegate)),
                instance(tag = "ASYNC_COROUTINE_SCOPE"), instance(), instance(arg = "MediaTailorAdvertService"),
            )
        }
        bind<MediaTailorAnalyticsSessionFactory>() with factory { proxyEndpoint: String ->
            MediaTailorAnalyticsSessionFactoryImpl(
                proxyEndpoint, instance(), provider<MediaTailorMainAssetAdRepository>(), instance(tag = "ASYNC_COROUTINE_SCOPE"),
                instance(arg = "MediaTailorAnalyticsSession"), instance<Any, MediaTailorAdTrackingDispatcherFactory>(arg = Unit),
            )
        }
        bind<MediaTailorAnalyticsSessionListener>() with factory { args: MediaTailorAnalyticsSessionListenerArgs ->
            MediaTailorAnalyticsSessionListenerImpl(args, this@AddonInjectorImpl)
        }
        // The argument is declared as Any, so a lookup must request this factory with argument
        // type Any to match the binding.
        bind<MediaTailorAdTrackingDispatcherFactory>() with factory { arg: Any ->
            MediaTailorAdTrackingDispatcherFactoryImpl(
                instance(), instance(tag = "ASYNC_COROUTINE_SCOPE"), ReplayBuffer(), instance(arg = "MediaTailorAdTrackingDispatcher"),
            )
        }
        bind<LivePrerollAnalyticsSessionFactory>() with provider {
            LivePrerollAnalyticsSessionFactoryImpl(instance(arg = "LivePrerollAnalyticsSession"), instance<Any, MediaTailorAdTrackingDispatcherFactory>(arg = Unit))
        }
        // Each lookup gives a separate replay buffer, and its constructor argument is resolved
        // from the container.
        bind<ReplayBuffer<AddonReplayableEvent>>() with provider { ReplayBuffer(instance()) }
    }
    private val freewheelModule = DI.Module(name = "FreewheelModule") { bindFreewheel() }

    private val networkApiModule = DI.Module(name = "NetworkApiModule") { bindNetworkApi() }
    private val urlEncoderModule = DI.Module(name = "URLEncodeModule") { bindUrlEncoder() }
    /**
     * The platform module is produced by its own class rather than by an inline builder. (The
     * event-boundary module, EventBoundaryAddonFactory.kt, is not imported: its detector is an
     * empty shell, left out of the build.)
     */
    private val platformAddonModule = PlatformAddonModule().module(
        deviceContext = deviceContext,
        appConfiguration = appConfiguration
    )
    /**
     * Kodein throws while building the container if two imported modules bind the same type
     * without an override, or if a module is imported twice.
     */
    override val di: DI = DI {
        import(coreAddonModule)
        import(coroutinesModule)
        import(contentProtectionModule)
        import(videoAdsConfigModule)
        import(mediaTailorModule)
        import(freewheelModule)
        import(networkApiModule)
        import(urlEncoderModule)
        import(platformAddonModule)
    }
}
