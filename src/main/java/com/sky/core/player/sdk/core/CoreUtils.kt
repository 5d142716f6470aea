/*
 * Fetches and caches the remote configuration first, then detaches every observer held in
 * RemoteConfigLifecycleObserverRegister from the lifecycle that is resolved through Kodein.
 * Finally it resolves Configuration from the same direct container.
 */
package com.sky.core.player.sdk.core

import androidx.lifecycle.LifecycleOwner
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.di.CoreInjector
import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.remoteconfiguration.RemoteConfigLifecycleObserverRegister
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Fetches and caches the remote configuration, then removes the registered remote configuration
 * lifecycle observers from the injected lifecycle.
 */
public fun configureForRemoteConfiguration(coreInjector: CoreInjector) {
    val direct = coreInjector.direct
    val configurationCache = direct.instance<ConfigurationCache>()
    configurationCache.fetchAndCacheConfiguration()

    val lifecycleOwner = direct.instance<LifecycleOwner>()
    val lifecycle = lifecycleOwner.lifecycle

    // The do-while always pops at least once, even on an empty register, so pop may return null;
    // that case is guarded and the loop ends when nothing remains.
    do {
        val lifecycleEventObserver = RemoteConfigLifecycleObserverRegister.pop()
        if (lifecycleEventObserver != null) {
            lifecycle.removeObserver(lifecycleEventObserver)
        }
    } while (RemoteConfigLifecycleObserverRegister.isNotEmpty())

    direct.instance<Configuration>().remoteConfigSettings
}
