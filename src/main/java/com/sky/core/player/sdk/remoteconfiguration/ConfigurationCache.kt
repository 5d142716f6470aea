/*
 * Declares a configuration cache that fetches and stores a configuration with its last failure,
 * and can be locked against updates.
 */
package com.sky.core.player.sdk.remoteconfiguration

import com.sky.core.player.sdk.remoteconfiguration.exception.RemoteConfigurationException

interface ConfigurationCache {
    fun fetchAndCacheConfiguration(forceRefetch: Boolean = false)
    fun getConfigAndFailure(): Pair<RemoteConfiguration, RemoteConfigurationException?>
    fun lock()
    fun unlock()
}
