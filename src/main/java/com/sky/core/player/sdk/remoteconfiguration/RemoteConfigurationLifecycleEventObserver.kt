/*
 * Refreshes the remote configuration each time the observed lifecycle comes to the foreground
 * (ON_START); on ON_DESTROY it stops observing and closes the bundled default configuration's stream
 * it was handed.
 */
package com.sky.core.player.sdk.remoteconfiguration

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.InputStream

internal class RemoteConfigurationLifecycleEventObserver(
    private val configurationCache: ConfigurationCache,
    private val inputStream: InputStream,
    private val lifecycleOwner: LifecycleOwner,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> configurationCache.fetchAndCacheConfiguration()
            Lifecycle.Event.ON_DESTROY -> {
                lifecycleOwner.lifecycle.removeObserver(this)
                inputStream.close()
            }
            else -> Unit
        }
    }
}
