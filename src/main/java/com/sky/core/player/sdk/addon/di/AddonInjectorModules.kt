/*
 * The binding helpers AddonInjectorImpl fills its named modules with (written from that caller and
 * from what the addons resolve from the injector's container): the session's core inputs, the
 * coroutine scopes, the DRM device id, the ad-insertion error dispatcher, the FreeWheel services,
 * the network API and the URL encoder.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.AddonReplayableEvent
import com.sky.core.player.addon.common.DateProvider
import com.sky.core.player.addon.common.DateProviderImpl
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.data.ObfuscatedPersonaId
import com.sky.core.player.addon.common.data.ObfuscatedProfileId
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.internal.data.PlayerMetadata
import com.sky.core.player.addon.common.internal.di.AddonInjector
import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.internal.util.NativeLoggerImpl
import com.sky.core.player.addon.common.internal.util.TimeZoneUtils
import com.sky.core.player.addon.common.internal.util.URLEncoder
import com.sky.core.player.addon.common.internal.util.URLEncoderImpl
import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcher
import com.sky.core.player.sdk.addon.AddonErrorDispatcher
import com.sky.core.player.sdk.addon.AddonFactory
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import com.sky.core.player.sdk.addon.AddonFactoryImpl
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.addon.freewheel.parser.FreewheelParser
import com.sky.core.player.sdk.addon.freewheel.parser.FreewheelParserImpl
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelInteractor
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelInteractorArgs
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelInteractorImpl
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelTrackingInteractor
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelTrackingInteractorImpl
import com.sky.core.player.sdk.addon.networkLayer.NativeNetworkApi
import com.sky.core.player.sdk.addon.networkLayer.NetworkApi
import com.sky.core.player.sdk.util.UniqueDeviceIdProviderImpl
import java.lang.ref.WeakReference
import java.util.ArrayDeque
import java.util.Deque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

/**
 * The session's own inputs: device and app, the addon manager's delegate (held weakly), the
 * obfuscated ids by kind, the addon factory over this injector, and the shared dispatchers.
 * The session token, media metadata and buffered event names are taken but read by no addon.
 */
@Suppress("UNUSED_PARAMETER")
internal fun DI.Builder.bindCoreAddon(
    weakPlayerRef: WeakReference<*>?,
    deviceContext: DeviceContext,
    sessionToken: String?,
    bufferCapacity: Int,
    appConfiguration: AppConfiguration,
    mediaMetadata: PlayerMetadata?,
    bufferedEventNames: List<String>?,
    injector: AddonInjector,
    obfuscatedProfileIds: Map<*, *>,
    obfuscatedPersonaIds: Map<*, *>,
) {
    bind<DeviceContext>() with singleton { deviceContext }
    bind<AppConfiguration>() with singleton { appConfiguration }
    bind<AppConfiguration.Proposition>() with singleton { appConfiguration.proposition }
    bind<Boolean>(tag = "BUILD_CONFIG_DEBUG") with singleton { appConfiguration.isDebug }
    bind<String>(tag = "PLAYER_NAME") with singleton { deviceContext.playerName }
    if (weakPlayerRef != null) {
        @Suppress("UNCHECKED_CAST")
        bind<WeakReference<AddonManagerDelegate>>() with singleton { weakPlayerRef as WeakReference<AddonManagerDelegate> }
    }
    bind<String>(tag = "OBFUSCATED_PROFILE_ID") with factory { id: ObfuscatedProfileId -> obfuscatedProfileIds[id] as String? ?: "" }
    bind<String>(tag = "OBFUSCATED_PERSONA_ID") with factory { id: ObfuscatedPersonaId -> obfuscatedPersonaIds[id] as String? ?: "" }
    bind<DateProvider>() with singleton { DateProviderImpl() }
    bind<TimeZoneUtils>() with singleton { TimeZoneUtils() }
    bind<NativeLogger>() with factory { tag: String -> NativeLoggerImpl(tag) }
    bind<AddonErrorDispatcher>() with singleton { AddonErrorDispatcher() }
    bind<Deque<AddonReplayableEvent>>() with provider { ArrayDeque<AddonReplayableEvent>(bufferCapacity) }
    bind<AddonFactory>() with factory { configuration: AddonFactoryConfiguration -> AddonFactoryImpl(configuration, injector) }
}

/** Background work on the IO dispatcher, UI work on the main thread; one failed child cancels no other. */
internal fun DI.Builder.bindCoroutines() {
    bind<CoroutineScope>(tag = "ASYNC_COROUTINE_SCOPE") with singleton { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    bind<CoroutineScope>(tag = "MAIN_THREAD_COROUTINE_SCOPE") with singleton { CoroutineScope(SupervisorJob() + Dispatchers.Main) }
}

/** The Widevine device id the analytics report, read when first asked for. */
internal fun DI.Builder.bindContentProtection() {
    bind<String>(tag = "DRM_DEVICE_ID") with singleton { UniqueDeviceIdProviderImpl().getDrmDeviceId() }
}

/**
 * The ad-insertion error dispatcher per preferred media type: its errors go to the addon manager's
 * delegate, while the session holds it.
 */
@Suppress("UNUSED_PARAMETER")
internal fun DI.Builder.bindVideoAdsConfig(
    appConfiguration: AppConfiguration,
    advertisingConfiguration: AdvertisingConfiguration?,
    weakPlayerReference: WeakReference<*>?,
) {
    bind<AdInsertionErrorDispatcher>() with factory { preferredMediaType: String ->
        AdInsertionErrorDispatcher(preferredMediaType) { error ->
            (weakPlayerReference?.get() as? AddonManagerDelegate)?.onAddonError(error)
        }
    }
}

internal fun DI.Builder.bindFreewheel() {
    bind<FreewheelParser>() with singleton { FreewheelParserImpl(instance()) }
    bind<FreewheelTrackingInteractor>() with singleton {
        FreewheelTrackingInteractorImpl(instance(), instance(), instance(arg = "FreewheelTracking"))
    }
    bind<FreewheelInteractor>() with factory { args: FreewheelInteractorArgs -> FreewheelInteractorImpl(args) }
}

internal fun DI.Builder.bindNetworkApi() {
    bind<NetworkApi>() with singleton { NativeNetworkApi(instance(), OkHttpClient()) }
}

internal fun DI.Builder.bindUrlEncoder() {
    bind<URLEncoder>() with singleton { URLEncoderImpl() }
}
