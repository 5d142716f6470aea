/*
 * The container of one session: extends the player's container and adds the session's item and
 * options. The session-scoped parts (the session controller and what it resolves) are bound here.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.addon.common.session.PrefetchStage
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.prefetch.PrecursorSessionResponse
import com.sky.core.player.sdk.cvcue.CvCueProviderImpl
import com.sky.core.player.sdk.data.PrecursorResponseDispatcherArgs
import com.sky.core.player.sdk.data.SessionContentManagerArgs
import com.sky.core.player.sdk.data.SessionControllerArgs
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.exception.PlayerErrorChecker
import com.sky.core.player.sdk.log.VideoStartupTimer
import com.sky.core.player.sdk.log.VideoStartupTimerImpl
import com.sky.core.player.sdk.sessionController.BufferingTimer
import com.sky.core.player.sdk.sessionController.DelayedStatusChangedController
import com.sky.core.player.sdk.sessionController.DelayedStatusChangedControllerArgs
import com.sky.core.player.sdk.sessionController.PrecursorResponseDispatcher
import com.sky.core.player.sdk.sessionController.PrecursorResponseDispatcherImpl
import com.sky.core.player.sdk.sessionController.PrecursorSessionEmitterImpl
import com.sky.core.player.sdk.sessionController.SessionCapabilitiesArgs
import com.sky.core.player.sdk.sessionController.SessionContentManager
import com.sky.core.player.sdk.sessionController.SessionContentManagerImpl
import com.sky.core.player.sdk.sessionController.SessionControllerImpl
import com.sky.core.player.sdk.sessionController.SessionControllerInternal
import com.sky.core.player.sdk.sessionController.SessionDrmManager
import com.sky.core.player.sdk.sessionController.streamvariant.StreamVariantResolver
import com.sky.core.player.sdk.sessionController.streamvariant.LegacyStreamVariantResolver
import com.sky.core.player.sdk.sessionController.streamvariant.OvpStreamVariantResolver
import com.sky.core.player.sdk.trackselection.VideoQualityCapAnalyticsManager
import com.sky.core.player.sdk.trackselection.VideoQualityCapAnalyticsManagerImpl
import com.sky.core.player.sdk.trackselection.VideoQualityCapSelector
import com.sky.core.player.sdk.trackselection.VideoQualityCapSelectorImpl
import com.sky.core.player.sdk.util.HelioPlayerErrorChecker
import com.sky.core.player.sdk.util.NetworkMonitorImpl
import com.sky.core.player.sdk.util.checkMainThreadOrRaiseException
import com.sky.core.player.sdk.util.internetCheck.InternetConnectivityChecker
import com.sky.core.player.sdk.util.internetCheck.InternetConnectivityCheckerImpl
import java.util.Deque
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ConcurrentLinkedQueue
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.provider
import android.content.Context
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.SessionAdManagerArgs
import com.sky.core.player.sdk.sessionController.SessionAdManager
import com.sky.core.player.sdk.sessionController.SessionAdManagerImpl
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Each session gets its own container. A singleton bound below is therefore created once per
 * SessionInjector and is never shared with another session.
 */
internal class SessionInjector(
    playerInjector: DIAware,
    sessionOptions: SessionOptions,
    sessionItem: SessionItem,
) : DIAware {
    /**
     * allowSilentOverride lets the bindings below replace same-typed bindings of the player
     * container without marking each one as an override.
     */
    override val di = DI(allowSilentOverride = true) {
        // Any type not bound below resolves as the player container binds it, for example
        // Configuration, the build-config tags and the application context.
        extend(playerInjector.di, allowOverride = true)
        // These are fixed objects, returned unchanged on every lookup. The factories below mostly
        // take the item and options from their own arguments instead.
        bind<SessionOptions>() with instance(sessionOptions)
        bind<SessionItem>() with instance(sessionItem)

        // Overrides the player container's binding (which wraps this one in a SingleUseSessionController);
        // each controller made here starts its session.
        bind<SessionControllerInternal>() with factory { args: SessionControllerArgs ->
            SessionControllerImpl(
                sessionItem = args.sessionItem,
                options = args.sessionOptions,
                sessionMetadata = args.sessionMetadata,
                sessionListener = args.sessionEventListener,
                prefetchingController = args.prefetchingController,
                advertEventListeners = args.adListeners,
                sessionInjector = this@SessionInjector,
                cvCueProvider = CvCueProviderImpl(instance()),
                clearSession = args.clearSession,
            ).also { it.start() } // start(): the session's playout request, on a new controller
        }
        // Capabilities are resolved when the manager is built, using the tagged factory with this
        // call's item and options. The resolver is passed as a function, so a resolver is only
        // made once a playout response is in hand.
        bind<SessionContentManager>() with factory { args: SessionContentManagerArgs ->
            SessionContentManagerImpl(
                sessionOptions = args.sessionOptions,
                sessionMetadata = args.sessionMetadata,
                onOvpError = args.onOvpError,
                coreInjector = this@SessionInjector,
                capabilities = instance(tag = "SESSION_CAPABILITIES", arg = SessionCapabilitiesArgs(args.sessionItem, args.sessionOptions)),
                streamVariantResolverProvider = { playoutResponse -> StreamVariantResolver(playoutResponse, di) },
            )
        }
        // A singleton, so every part of one session shares the same DRM manager.
        bind<SessionDrmManager>() with singleton { SessionDrmManager(instance()) }
        // Rebuilt on each lookup from the Configuration and the preferred media type, the same
        // derivation AddonInjectorFactory uses.
        bind<AdvertisingConfiguration>() with provider {
            instance<Configuration>().getAdvertisingConfiguration(instance(tag = "BUILD_CONFIG_PREFERRED_MEDIA_TYPE"))
        }
        // Read anew on each lookup from the current display metrics, so the pair follows
        // orientation: a 1920x1080 screen gives (1920, 1080) in landscape and (1080, 1920) in
        // portrait.
        bind<Pair<Int, Int>>(tag = "DISPLAY_DIMS") with provider {
            instance<Context>("APPLICATION_CONTEXT").resources.displayMetrics.let { it.widthPixels to it.heightPixels }
        }
        // The argument is true when the playout response has no stream variables (see StreamVariantResolver.kt).
        bind<StreamVariantResolver>() with factory { noStreamVariables: Boolean ->
            if (noStreamVariables) LegacyStreamVariantResolver(instance()) else OvpStreamVariantResolver(instance())
        }
        // The ad manager receives this session container, so whatever it resolves comes from the
        // session's bindings.
        bind<SessionAdManager>() with factory { args: SessionAdManagerArgs ->
            SessionAdManagerImpl(args.sessionMetadata, args.addonManager, this@SessionInjector)
        }
        // The dispatcher's buffers: responses cached until the session listens, and prefetch stages for analytics.
        bind<Queue<PrecursorSessionResponse>>() with provider { ConcurrentLinkedQueue() }
        // A new thread-safe, unbounded deque on each lookup, so each dispatcher that resolves one
        // gets its own buffer.
        bind<Deque<PrefetchStage>>() with provider { ConcurrentLinkedDeque() }
        // Every dispatcher gets a fresh emitter and the coroutine scope passed in its arguments.
        bind<PrecursorResponseDispatcher>() with factory { args: PrecursorResponseDispatcherArgs ->
            PrecursorResponseDispatcherImpl(PrecursorSessionEmitterImpl(), args.asyncCoroutineScope, this@SessionInjector)
        }
        // The timeout is given per timer. Everything else the timer needs comes from the session
        // container.
        bind<BufferingTimer>() with factory { timeoutMs: Long -> BufferingTimer(timeoutMs, di) }
        // The timeout is given per checker, so callers can use different limits.
        bind<InternetConnectivityChecker>() with factory { timeOutInMilliSeconds: Long ->
            InternetConnectivityCheckerImpl(instance(), timeOutInMilliSeconds)
        }
        // A singleton, so all start-up events of one session are recorded by the same timer.
        bind<VideoStartupTimer>() with singleton { VideoStartupTimerImpl(di) }
        // Resolvers get the check as a function and can run it at the point where it is needed.
        bind<() -> Unit>(tag = "MAIN_THREAD_CHECK") with instance { checkMainThreadOrRaiseException() }
        // One checker per session container.
        bind<PlayerErrorChecker>() with singleton { HelioPlayerErrorChecker() }
        // A new controller on each lookup, built only from its arguments.
        bind<DelayedStatusChangedController>() with factory { args: DelayedStatusChangedControllerArgs ->
            DelayedStatusChangedController(args.sessionEventListener, args.sessionOptions, args.threadScope)
        }
        // Each selector builds its own network monitor on the application context. The options
        // come from the factory argument, not from the bound SessionOptions.
        bind<VideoQualityCapSelector>() with factory { options: SessionOptions ->
            VideoQualityCapSelectorImpl(options, NetworkMonitorImpl(instance("APPLICATION_CONTEXT")))
        }
        // One analytics manager per lookup, tied to the addon manager it is given.
        bind<VideoQualityCapAnalyticsManager>() with factory { addonManager: AddonManager ->
            VideoQualityCapAnalyticsManagerImpl(addonManager)
        }
    }
}
