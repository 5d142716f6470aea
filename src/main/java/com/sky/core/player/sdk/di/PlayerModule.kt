/*
 * Declares player-level bindings for the core container: a factory for PlayerController, one
 * PlayerControllerInjector per player scope context, a fixed timeline flag and providers for the
 * build and system property readers. Each injector receives this container's di and extends it, so
 * player and session bindings can resolve everything declared here.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.PlayerControllerArgs
import com.sky.core.player.sdk.playerController.PlayerController
import com.sky.core.player.sdk.playerController.PlayerControllerImpl
import com.sky.core.player.sdk.util.BuildPropProvider
import com.sky.core.player.sdk.util.BuildPropProviderImpl
import com.sky.core.player.sdk.util.SystemPropertiesProvider
import com.sky.core.player.sdk.util.SystemPropertiesProviderImpl
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.on
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.multiton
import org.kodein.di.provider
import org.kodein.di.scoped
import org.kodein.di.singleton

internal object PlayerModule {

    fun module() = DI.Module("PlayerModule") {
        // Builds a new PlayerControllerImpl on each request, with the lifecycle of the argument and
        // the player injector of its view and activity (one per PlayerScopeContext, below).
        bind<PlayerController>() with factory { args: PlayerControllerArgs ->
            val playerScopeContext = PlayerScopeContext(args.videoPlayerView, args.activity)
            PlayerControllerImpl(
                lifecycle = args.lifecycle,
                playerInjector = di.on(playerScopeContext).direct
                    .instance<PlayerScopeContext, ReleasableDiAware>(tag = "PLAYER_CONTROLLER_INJECTOR", arg = playerScopeContext),
                isDebugBuild = instance("BUILD_CONFIG_DEBUG"),
            )
        }

        // One PlayerControllerInjector per PlayerScopeContext, kept in PlayerScope.
        bind<ReleasableDiAware>(tag = "PLAYER_CONTROLLER_INJECTOR") with scoped(PlayerScope).multiton { playerScopeContext: PlayerScopeContext ->
            PlayerControllerInjector(
                playerScopeContext,
                di,
            )
        }

        // PlayerControllerManager reads this value through the same tag, and this binding always
        // supplies false.
        bind<Boolean>(tag = "TIMELINE_ENABLED") with singleton {
            false
        }
        // Because this is a provider rather than a singleton, each retrieval creates a new
        // implementation.
        bind<BuildPropProvider>() with provider { BuildPropProviderImpl() }
        bind<SystemPropertiesProvider>() with provider { SystemPropertiesProviderImpl() }
    }
}
