/*
 * Assembles the core player SDK's Kodein dependency graph: one DI container that imports many
 * feature modules and binds clocks, coroutine scopes, HTTP clients, databases, tickers and trigger
 * controllers. Several bindings read this injector's own mutable properties only when they are
 * resolved. Those properties must therefore be assigned before anything that depends on them is
 * first requested. The injector also registers itself under "CORE_INJECTOR", so objects it builds
 * can resolve more dependencies later.
 */
package com.sky.core.player.sdk.di

import android.content.Context

import com.sky.core.player.sdk.common.AudioTrackFilter
import com.sky.core.player.sdk.common.HighQualityBiasAudioTrackFilter
import com.sky.core.player.sdk.cvcue.CvCueTriggerController
import com.sky.core.player.sdk.cvcue.CvCueTriggerControllerImpl
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.TickerArgs
import com.sky.core.player.sdk.db.SdkDatabases
import com.sky.core.player.sdk.db.SdkDatabasesImpl
import com.sky.core.player.sdk.downloads.DownloadEventManager
import com.sky.core.player.sdk.downloads.DownloadEventManagerImpl
import com.sky.core.player.sdk.downloads.DownloadManager
import com.sky.core.player.sdk.downloads.DownloadManagerImpl
import com.sky.core.player.sdk.networkStats.NetworkStats
import com.sky.core.player.sdk.networkStats.NetworkStatsInterceptor
import com.sky.core.player.sdk.ovpService.OVPService
import com.sky.core.player.sdk.ovpService.OVPServiceImpl
import com.sky.core.player.sdk.ovpService.VideoPlatformIntegrationProvider
import com.sky.core.player.sdk.prefetch.PrefetchContainer
import com.sky.core.player.sdk.time.Clock
import com.sky.core.player.sdk.time.RealClock
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import com.sky.core.player.sdk.trigger.PlayheadTriggerControllerImpl
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.ThreadScope
import kotlinx.coroutines.Dispatchers
import com.sky.core.player.sdk.BuildConfig
import com.sky.core.player.sdk.util.UserAgent
import com.sky.core.player.sdk.util.UserAgentProvider
import com.sky.core.player.sdk.uuid.UUIDService
import com.sky.core.player.sdk.uuid.UUIDServiceImpl

import java.io.File

import kotlin.properties.Delegates

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.TickerMode
import kotlinx.coroutines.channels.ticker

import okhttp3.OkHttpClient

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

internal class CoreInjectorImpl(
    applicationContext: Context,
    userAgentProvider: UserAgentProvider = UserAgent,
    lazyUniqueDeviceId: Lazy<String>,
) : DIAware, CoreInjector {

    /**
     * Read by the OkHttpClient and OkHttpClient.Builder providers: the configuration's client, or a
     * default one, built when first asked for (the configuration must be set by then).
     */
    private val defaultOkHttpClient: OkHttpClient by lazy { configuration.okHttpClient ?: OkHttpClient() }

    /**
     * Kodein's delegate resolves lazily on first access, so it may reference di, which is declared
     * further down.
     */
    private val prefetchContainer: PrefetchContainer by instance()

    /**
     * Delegates.notNull throws IllegalStateException if read before assignment.
     */
    private var videoPlatformIntegrationProviderValue by Delegates.notNull<VideoPlatformIntegrationProvider>()
    private var configurationValue by Delegates.notNull<Configuration>()

    override fun getVideoPlatformIntegrationProvider() = videoPlatformIntegrationProviderValue
    override fun setVideoPlatformIntegrationProvider(videoPlatformIntegrationProvider: VideoPlatformIntegrationProvider) {
        videoPlatformIntegrationProviderValue = videoPlatformIntegrationProvider
    }
    override fun getConfiguration() = configurationValue
    override fun setConfiguration(configuration: Configuration) {
        configurationValue = configuration
    }

    private val coreModule = DI.Module("CoreModule") {
        bind<Boolean>("BUILD_CONFIG_DEBUG") with singleton { BuildConfig.DEBUG }
        bind<Clock>() with singleton { RealClock() }
        // Bound as a provider, so every resolution reads the current field value and later
        // reassignments are picked up.
        bind<Configuration>() with provider { configuration }
        bind<Context>("APPLICATION_CONTEXT") with singleton { applicationContext }
        // Provider bindings build a fresh scope object on every resolution rather than sharing
        // one.
        bind<CoroutineScope>("ASYNC_COROUTINE_SCOPE") with provider { AsyncCoroutineScope() }
        bind<CoroutineScope>("MAIN_THREAD_COROUTINE_SCOPE") with provider { MainThreadCoroutineScope() }
        // Resolved per request from the application context, e.g. package "com.example.app" yields
        // "<cacheDir>/com.example.app-cache".
        bind<File>("CACHE_DIR") with provider {
            val applicationContext: Context = instance("APPLICATION_CONTEXT")
            File(applicationContext.cacheDir, "${applicationContext.packageName}-cache")
        }
        bind<TickerMode>() with provider { TickerMode.FIXED_PERIOD }
        // Each resolution with a TickerArgs starts a new ticker channel; the caller owns it and
        // must cancel it to stop its coroutine.
        bind<ReceiveChannel<Unit>>() with factory { tickerArgs: TickerArgs ->
            ticker(
                delayMillis = tickerArgs.interval,
                context = tickerArgs.context,
                mode = tickerArgs.mode,
            )
        }
        bind<SdkDatabases>() with singleton { SdkDatabasesImpl(applicationContext) }
        bind<String>("BUILD_CONFIG_AD_STRATEGY") with singleton { BuildConfig.AD_STRATEGY }
        bind<String>("BUILD_CONFIG_PREFERRED_MEDIA_TYPE") with singleton { BuildConfig.PREFERRED_MEDIA_TYPE }
        // Each ThreadScope gets its own freshly created main-thread scope from the binding above.
        bind<ThreadScope>() with provider { ThreadScope(Dispatchers.Main, Dispatchers.IO) }
        bind<OkHttpClient>() with provider { defaultOkHttpClient }
        // OkHttp's newBuilder copies the default client's settings and shares its connection pool
        // and dispatcher, so derived clients reuse those resources.
        bind<OkHttpClient.Builder>() with provider { defaultOkHttpClient.newBuilder() }
        // Singleton, so it is built once from the default client's builder as it stands at first
        // resolution, adding the CacheInterceptor resolved from another imported module.
        bind<OkHttpClient>("CACHING_OKHTTP_CLIENT") with singleton {
            instance<OkHttpClient.Builder>()
                .addNetworkInterceptor(instance<CacheInterceptor>())
                .build()
        }
        // Invokes the provider on each resolution, so the string is never cached here.
        bind<String>("USER_AGENT_STRING") with provider { userAgentProvider.invoke() }
        bind<UUIDService>() with singleton { UUIDServiceImpl() }
        // Ticks every 500 ms with no initial delay, twice as often as the CvCue controller below.
        bind<PlayheadTriggerController>() with singleton {
            PlayheadTriggerControllerImpl(scope = instance("MAIN_THREAD_COROUTINE_SCOPE"))
        }
        // Ordered as (preferred media type, ad strategy); consumers must read first and second in
        // that order.
        bind<Pair<String, String>>() with provider { Pair(instance("BUILD_CONFIG_PREFERRED_MEDIA_TYPE"), instance("BUILD_CONFIG_AD_STRATEGY")) }
        // Built once with a bitrate window of 2 samples, running its work on a fresh async scope.
        bind<NetworkStats>() with singleton {
            NetworkStats(
                context = instance("APPLICATION_CONTEXT"),
                connectivityManager = instance(),
            )
        }
        bind<NetworkStatsInterceptor>() with singleton { NetworkStatsInterceptor(instance()) }
        // A new filter per Capabilities argument, so callers get one matching the capabilities
        // they pass.
        bind<AudioTrackFilter>() with factory { capabilities: Capabilities -> HighQualityBiasAudioTrackFilter(capabilities = capabilities) }
        bind<CvCueTriggerController>() with singleton {
            CvCueTriggerControllerImpl(scope = instance("MAIN_THREAD_COROUTINE_SCOPE"))
        }
    }

    /**
     * Wraps a shared module definition in a named module so it can be imported into di below.
     */
    private val capabilitiesModule = DI.Module("CapabilitiesModule") {
        CapabilitiesModule(this)
    }

    private val androidCoreModule = DI.Module("AndroidCoreModule") {
        AndroidCoreModule(this)
    }

    private val utilsModule = DI.Module("UtilsModule") {
        UtilsModule.UTILS_MODULE_INSTANCE(this)
    }

    private val addonComponentsModule = DI.Module("AddOnComponentsModule") { AddonComponentsModule(this) }

    private val ovpModule = DI.Module("OVPModule") {
        bind<OVPService>() with singleton {
            OVPServiceImpl(
                ovpIntegrationProvider = videoPlatformIntegrationProvider as com.sky.core.player.sdk.ovpService.OVPIntegrationProvider,
                kodein = di,
            )
        }
    }

    private val bookmarkModule = DI.Module("BookmarkModule") { BookmarkModule(this) }

    /**
     * Receives the device id as a Lazy, so the id is not computed while the module is being
     * defined.
     */
    private val drmMainModule = DI.Module("DrmModule-main") { DrmMainModule(lazyUniqueDeviceId).invoke(this) }

    private val downloadModule = DI.Module("DownloadModule-main") {
        bind<DownloadManager>() with singleton {
            DownloadManagerImpl(kodein = di)
        }
        bind<DownloadEventManager>() with singleton {
            DownloadEventManagerImpl(coroutineScope = instance("ASYNC_COROUTINE_SCOPE"))
        }
    }

    private val connectionMonitorModule = DI.Module("ConnectionMonitorModule") { ConnectionMonitorModule(this) }

    /**
     * Property initializers run in declaration order, so these modules exist before di is built.
     */
    private val playerModule = PlayerModule.module()

    private val playerEngineModule = PlayerEngineModule.module()

    private val prefetchCoreModule: DI.Module = PrefetchCoreModule.module(ctx = applicationContext)

    /**
     * Declared after every module field because it reads them during construction. Kodein rejects
     * two bindings with the same type and tag unless overriding is allowed, so a new binding must
     * not duplicate one already in an imported module.
     */
    override val di: DI = DI {
        // Exposes this injector to objects that receive it as coreInjector, letting them resolve
        // further bindings from the same container.
        bind<DIAware>("CORE_INJECTOR") with instance(this@CoreInjectorImpl)
        import(androidCoreModule)
        import(addonComponentsModule)
        import(bookmarkModule)
        import(connectionMonitorModule)
        import(coreModule)
        import(downloadModule)
        import(drmMainModule)
        import(ovpModule)
        import(playerModule)
        import(playerEngineModule)
        import(utilsModule)
        import(prefetchCoreModule)
        import(capabilitiesModule)
        import(RemoteConfigurationModule.module())
        import(
            FlavorDependentModule.module(
                t = applicationContext,
            ),
        )
        import(CdnServiceModule.module())
        import(DownloadModule.module(applicationContext))
        import(PrefetchModule.module(applicationContext))
    }
}
