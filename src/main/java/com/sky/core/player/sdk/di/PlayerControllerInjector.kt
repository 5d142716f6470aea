/*
 * Builds the per-player Kodein container on top of the core container, adding the player's
 * activity and view, a session injector per session item, single-use session controllers and one
 * PlayerControllerManager. Session controllers get their session injector through
 * getSessionInjector, which looks up a tagged multiton under the session item. release clears both
 * scopes and the context, so instances held in those scopes are dropped and built again on next
 * use.
 */
package com.sky.core.player.sdk.di

import android.app.Activity
import com.sky.core.player.sdk.data.SessionControllerArgs
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.playerController.PlayerControllerManager
import com.sky.core.player.sdk.sessionController.SessionControllerInternal
import com.sky.core.player.sdk.sessionController.SingleUseSessionController
import com.sky.core.player.sdk.ui.VideoPlayerView
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.multiton
import org.kodein.di.on
import org.kodein.di.scoped
import org.kodein.di.singleton

internal class PlayerControllerInjector(
    private var playerScopeContext: PlayerScopeContext?,
    coreInjector: DIAware,
) : ReleasableDiAware {

    companion object

    data class SessionInjectorArgs(
        val playerInjector: DIAware,
        val sessionOptions: SessionOptions,
        val sessionItem: SessionItem,
    )

    override val di = DI {
        /**
         * The context is read once, when the container is built, and a null context makes that
         * fail with IllegalArgumentException. Bindings capture this local copy, so clearing the
         * field in release does not change what they return.
         */
        val context = playerScopeContext
            ?: throw IllegalArgumentException("PlayerInjector playerScopeContext is null!")

        /**
         * Any instance() call below that is not answered by a binding in this block is resolved
         * from the core container.
         */
        extend(coreInjector.di)
        bind<Activity>() with singleton {
            context.activity
        }

        bind<VideoPlayerView>() with singleton {
            context.videoPlayerView
        }

        /**
         * Multiton keyed by the SessionInjectorArgs value, which is a data class. Requests with an
         * equal player injector, options and item share one SessionInjector until SessionItemScope
         * is released.
         */
        bind<DIAware>(tag = "SESSION_INJECTOR") with scoped(SessionItemScope).multiton { args: SessionInjectorArgs ->
            SessionInjector(
                args.playerInjector,
                args.sessionOptions,
                args.sessionItem,
            )
        }

        /**
         * As a factory, this builds a new controller on each request, while controllers for an
         * equal item and options share one session injector; the session controller it wraps is
         * the session injector's (bound there for SessionControllerArgs).
         */
        bind<SessionControllerInternal>() with factory { args: SessionControllerArgs ->
            SingleUseSessionController(
                sessionController = getSessionInjector(args.sessionItem, args.sessionOptions).direct.instance(arg = args),
            )
        }

        bind<PlayerControllerManager>() with singleton {
            PlayerControllerManager(di)
        }
    }

    /**
     * Returns the [SessionInjector] bound for the given session item, used to inject new Session components
     */
    fun getSessionInjector(
        item: SessionItem,
        options: SessionOptions,
    ): DIAware {
        // Returns a view of the container with the item as its context, so the scoped multiton is
        // looked up under that session item.
        val sessionDI = on(item)

        val sessionInjector: DIAware by sessionDI.instance<SessionInjectorArgs, DIAware>(
            tag = "SESSION_INJECTOR",
            arg = SessionInjectorArgs(
                playerInjector = this,
                sessionOptions = options,
                sessionItem = item,
            ),
        )
        // The delegated property resolves the instance when it is first read, which happens here.
        return sessionInjector
    }

    /**
     * Releases the player and session scopes and clears the player scope context
     */
    override fun release() {
        // Drops every instance held in these scopes, including the cached session injectors, so
        // later lookups create new ones.
        PlayerScope.release()
        SessionItemScope.release()
        playerScopeContext = null
    }
}
