/*
 * Serves as the process-wide entry point that builds a Kodein dependency container and hands out
 * player controllers and the download manager from it. The companion creates the singleton on
 * first get(). The container sits in the not-null dependencies property until register or
 * createPlayerController builds it. initialise and getDownloadManager throw a FrameworkError while
 * no container exists, so register must come first. Each rebuild also publishes the injector
 * through DIProvider.kodein, so other code reads the same graph.
 */
package com.sky.core.player.sdk.core

import android.app.Activity
import android.content.Context

import androidx.lifecycle.Lifecycle

import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.PlayerControllerArgs
import com.sky.core.player.sdk.di.CoreInjector
import com.sky.core.player.sdk.di.CoreInjectorImpl
import com.sky.core.player.sdk.downloads.DownloadManager
import com.sky.core.player.sdk.exception.FrameworkError
import com.sky.core.player.sdk.ovpService.VideoPlatformIntegrationProvider
import com.sky.core.player.sdk.playerController.PlayerController
import com.sky.core.player.sdk.playerEngine.drm.DrmProvider
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.UniqueDeviceIdProviderImpl

import kotlin.properties.Delegates

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance

class CoreSDK private constructor() {

    companion object {
        private var instance: CoreSDK? = null

        fun get(): CoreSDK {
            // Creates and stores an instance only when none is set, so later calls return the same
            // object until setInstance replaces or clears it.
            return instance ?: CoreSDK().also { setInstance(it) }
        }

        fun getInstance() = instance

        fun setInstance(instance: CoreSDK?) {
            CoreSDK.instance = instance
        }

        fun version(): String {
            return "46.2.1"
        }
    }

    internal var dependencies by Delegates.notNull<CoreSDKDependencies>()

    /**
     * The lambda defers reading the container, so this provider can be built before dependencies
     * is assigned; going through get() means it reads whichever singleton is current when invoked.
     */
    private val networkStatsProvider: NetworkStatsProvider by lazy {
        NetworkStatsProvider { get().dependencies.di }
    }

    /**
     * Builds a new injector when none exists or force is true; otherwise returns the existing
     * container, so repeated controller creation reuses one graph.
     */
    private fun getOrCreateDependencies(context: Context, force: Boolean = false): CoreSDKDependencies {
        if (!isDependenciesSet() || force) {
            val coreInjector = CoreInjectorImpl(
                applicationContext = context,
                lazyUniqueDeviceId = lazy { UniqueDeviceIdProviderImpl().getDrmDeviceId() },
            )

            dependencies = CoreSDKDependencies(coreInjector)

            // Assigned right after dependencies, so the shared DIProvider and this instance point
            // at the same injector.
            DIProvider.kodein = coreInjector
        }

        return dependencies
    }

    // Resolves the controller binding with the view, activity and lifecycle as its argument
    private fun DIAware.resolvePlayerControllerBinding(
        view: VideoPlayerView,
        activity: Activity,
        lifecycle: Lifecycle?,
    ): PlayerController {
        val args = PlayerControllerArgs(view, activity, lifecycle)
        // Resolves a binding that takes PlayerControllerArgs as its argument.
        return direct.instance(arg = args)
    }

    /**
     * Creates a [PlayerController] using the provided [VideoPlayerView] and [Activity].
     */
    fun createPlayerController(
        videoPlayerView: VideoPlayerView,
        activity: Activity,
        lifecycle: Lifecycle?,
    ): PlayerController {
        // The container is built from the application context rather than the activity, and only
        // if none exists yet.
        return getOrCreateDependencies(activity.applicationContext).coreInjector.run {
            resolvePlayerControllerBinding(
                view = videoPlayerView,
                activity = activity,
                lifecycle = lifecycle,
            )
        }
    }

    class CoreSDKDependencies(val coreInjector: CoreInjector) : DIAware {
        override val di: DI = coreInjector.di

        /**
         * Kodein's by instance() delegates resolve lazily, so each binding is looked up on first
         * read.
         */
        private val drmProvider: DrmProvider by instance()
        val downloadManager: DownloadManager by instance()

        private val drmDeviceId: String by instance("DRM_DEVICE_ID")

        // Inject the PLAYER_CAPABILITIES capability info
        private val playerCapabilities: Capabilities by instance("PLAYER_CAPABILITIES")
    }

    @Throws(FrameworkError::class)
    internal fun getDependenciesOrThrow(): CoreSDKDependencies {
        // Turns the delegate's IllegalStateException into a FrameworkError before register or
        // createPlayerController has built the container.
        if (!isDependenciesSet()) {
            throw FrameworkError("SDKNotInitialized", "SDK is either not registered or initialized yet")
        }

        return dependencies
    }

    @Throws(FrameworkError::class)
    fun getDownloadManager() = getDependenciesOrThrow().downloadManager

    /**
     * Reports completion, then sets up the download manager and the remote configuration.
     */
    @Synchronized
    @Throws(FrameworkError::class)
    fun initialise(completable: Completable<Unit>) {
        val dependencies = getDependenciesOrThrow()
        // The completable is notified before the download manager is resolved and remote
        // configuration applied, so an exception from those later steps reaches the caller after
        // completion was reported.
        completable.onComplete(Unit)
        get().getDownloadManager()

        configureForRemoteConfiguration(dependencies.coreInjector)
    }

    internal fun isDependenciesSet(): Boolean {
        return try {
            // Reading a Delegates.notNull property before assignment throws IllegalStateException,
            // which serves here as the not-set signal.
            dependencies.javaClass
            true
        } catch (ignore: IllegalStateException) {
            false
        }
    }

    fun register(
        configuration: Configuration,
        applicationContext: Context,
        videoPlatformIntegrationProvider: VideoPlatformIntegrationProvider,
    ) {
        CvLogger.enable(loggingConfiguration = configuration.loggingConfiguration)

        // force is true, so every register call replaces the container and the shared DIProvider
        // injector.
        getOrCreateDependencies(applicationContext, true).coreInjector.run {
            this.configuration = configuration

            this.videoPlatformIntegrationProvider = videoPlatformIntegrationProvider
        }
    }
}
