/*
 * Registers the connection-monitoring objects. Timer and NetworkRequest use provider bindings, so
 * every lookup runs its provider and gets a new object. ConnectivityManager is a singleton,
 * created on first use and then shared by all later lookups.
 */
package com.sky.core.player.sdk.di

import android.net.ConnectivityManager
import android.net.NetworkRequest
import java.util.Timer
import kotlin.Unit
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider
import org.kodein.di.singleton

internal object ConnectionMonitorModule : (DI.Builder) -> Unit {
    override fun invoke(module: DI.Builder) {
        bindConnectionMonitor(module)
    }

    private fun bindConnectionMonitor(module: DI.Builder) {
        module.bind<Timer>() with module.provider<Any, Timer>(TimerProvider)

        module.bind<NetworkRequest>() with module.provider<Any, NetworkRequest>(NetworkRequestProvider)

        module.bind<ConnectivityManager>() with module.singleton<Any, ConnectivityManager>(creator = ConnectivityManagerProvider)
    }
}
