/*
 * Holds the current configuration paired with the last fetch failure in an atomic reference,
 * seeded from the default stream when the cache is built. A fetch request first marks the held
 * configuration as in flight, then runs at most one coroutine that asks the service and publishes
 * either the new configuration or the failure next to the configuration already held. Every
 * publish goes through setProxy. While locked, setProxy parks the pair in a pending slot, and
 * unlock publishes it.
 */
package com.sky.core.player.sdk.remoteconfiguration

import com.google.gson.Gson
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.remoteconfiguration.exception.RemoteConfigurationException
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class InMemoryConfigurationCache(
    private val service: RemoteConfigurationService,
    private val defaultConfiguration: InputStream,
    private val coroutineScope: CoroutineScope,
    private val gson: Gson
) : ConfigurationCache {
    private var fetchJob: Job? = null
    /**
     * Parsing the default stream here means a missing or malformed default makes the constructor
     * throw, so no cache exists without a usable configuration.
     */
    private val atomicConfigAndFailover = AtomicReference<Pair<RemoteConfiguration, RemoteConfigurationException?>>(getDefault() to null)
    private val isLocked = AtomicBoolean(false)
    /**
     * Only the newest pair published while locked survives; earlier ones are overwritten before
     * unlock applies it.
     */
    private var pendingConfigAndFailover: Pair<RemoteConfiguration, RemoteConfigurationException?>? = null

    @Synchronized
    override fun fetchAndCacheConfiguration(forceRefetch: Boolean) {
        val (configuration, _) = atomicConfigAndFailover.get()
        val inFlightException = Pair(
            configuration,
            RemoteConfigurationException.InFlight(configuration.source)
        )
        // Done before the job decision, so readers see InFlight even when an already running fetch
        // is reused rather than restarted.
        setProxy(inFlightException)
        fetchJob.let { job ->
            when {
                job == null || !job.isActive -> fetchJob = doFetch(forceRefetch)

                // A forced request cancels the running fetch and restarts it with forceRefetch
                // true, so the forced result is the one published.
                forceRefetch -> {
                    fetchJob?.cancel()
                    fetchJob = doFetch(true)
                }

                else -> CvLog.i(TAG) { "Configuration fetch already in progress" }
            }
        }
    }

    override fun getConfigAndFailure() = atomicConfigAndFailover.get()

    override fun lock() {
        isLocked.set(true)
    }

    /**
     * The pending pair is published before the flag clears, so a setProxy racing with unlock still
     * lands in the reference or the pending slot.
     */
    @Synchronized
    override fun unlock() {
        pendingConfigAndFailover?.let {
            atomicConfigAndFailover.set(it)
            pendingConfigAndFailover = null
        }

        isLocked.set(false)
    }

    /**
     * Adding a parentless SupervisorJob makes it the launched coroutine's parent instead of the
     * scope's Job, so a failure here does not cancel the scope.
     */
    private fun doFetch(forceRefetch: Boolean) = (coroutineScope + SupervisorJob()).launch {
        try {
            val config = atomicConfigAndFailover
            // A null result republishes the held configuration with no failure, which clears the
            // InFlight marker set by fetchAndCacheConfiguration.
            this@InMemoryConfigurationCache.setProxy(
                service.fetchConfiguration(forceRefetch)?.let { it to null }
                    ?: (config.get().first to null)
            )
        } catch (exception: RemoteConfigurationException) {
            // Only RemoteConfigurationException is caught; the held configuration, not the
            // default, stays in use and the failure replaces InFlight.
            val (configuration, _) = atomicConfigAndFailover.get()

            CvLog.w(TAG, exception) {
                "Failed to fetch remote configuration, keeping ${configuration.source} configuration"
            }
            setProxy(configuration to exception)
        }
    }

    private fun getDefault() = RemoteConfiguration.deserialize(
        gson,
        defaultConfiguration,
        RemoteConfiguration.Source.DEFAULT
    )

    @Synchronized
    private fun setProxy(pair: Pair<RemoteConfiguration, RemoteConfigurationException?>) {
        if (isLocked.get()) {
            pendingConfigAndFailover = pair
        } else {
            atomicConfigAndFailover.set(pair)
        }
    }

    companion object {
        private const val TAG = "InMemoryConfigurationCache"
    }
}
