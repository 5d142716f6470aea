package com.sky.core.player.sdk.remoteconfiguration

/**
 * Fetches a configuration; the cache treats a null result as keeping its current configuration.
 */
interface RemoteConfigurationService {
    fun fetchConfiguration(forceRefetch: Boolean): RemoteConfiguration?
}
