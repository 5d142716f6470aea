/*
 * The container of one session: extends the player's container and adds the session's item and
 * options. The session-scoped parts (the session controller and what it resolves) are bound here.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionOptions
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.instance

internal class SessionInjector(
    playerInjector: DIAware,
    sessionOptions: SessionOptions,
    sessionItem: SessionItem,
) : DIAware {
    override val di = DI {
        extend(playerInjector.di)
        bind<SessionOptions>() with instance(sessionOptions)
        bind<SessionItem>() with instance(sessionItem)
    }
}
