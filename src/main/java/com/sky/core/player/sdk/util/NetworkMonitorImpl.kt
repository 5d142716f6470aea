/*
 * Tracks the active network's transport type through a ConnectivityManager callback and notifies
 * listeners when that type changes. The type is first resolved at construction. Registering a
 * listener starts the callback, and the callback's events re-resolve the type and notify listeners
 * only on change. Unregistering removes the listener and tears down the callback once none remain.
 */
package com.sky.core.player.sdk.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.sky.core.player.sdk.cvLogger.CvLog
import java.util.concurrent.CopyOnWriteArrayList

internal class NetworkMonitorImpl(
    private val context: Context
) : NetworkMonitor {

    private val tag = NetworkMonitorImpl::class.java.simpleName

    /**
     * Listeners are kept in registration order, and register prevents duplicates.
     */
    private val networkMonitorListeners: MutableList<NetworkMonitor.NetworkMonitorListener> =
        CopyOnWriteArrayList()
    /**
     * This is null while no callback is registered with ConnectivityManager. It serves as the flag
     * that makes registration idempotent.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Resolved during construction, which relies on connectivityManager being declared above it.
     * The value is cached so that a later change can be detected by comparison.
     */
    private var lastKnownActiveNetworkTransportType: Int? = resolveNetworkTransportType()

    /**
     * Does nothing if a callback already exists, so repeated register calls add only one system
     * callback.
     */
    private fun registerNetworkCallback() {
        if (networkCallback == null) {
            // The request matches networks with any of these four transports.
            val networkRequest = NetworkRequest.Builder().apply {
                addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            }.build()

            // Every event re-reads the active network rather than using the network passed in. An
            // event for a non-active network therefore notifies nobody unless the active type has
            // changed.
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    resolveAndNotifyNetworkTransportTypeChangedIfNeeded()
                }

                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities
                ) {
                    resolveAndNotifyNetworkTransportTypeChangedIfNeeded()
                }

                override fun onLost(network: Network) {
                    resolveAndNotifyNetworkTransportTypeChangedIfNeeded()
                }

                override fun onUnavailable() {
                    resolveAndNotifyNetworkTransportTypeChangedIfNeeded()
                }
            }

            connectivityManager.registerNetworkCallback(
                networkRequest,
                networkCallback!!
            )
        }
    }

    /**
     * Listeners hear about a change only when the type differs from the cached one. For example, a
     * Wi-Fi capabilities update while on Wi-Fi notifies nobody.
     */
    private fun resolveAndNotifyNetworkTransportTypeChangedIfNeeded() {
        val networkStateTransportType = resolveNetworkTransportType()
        if (networkStateTransportType != lastKnownActiveNetworkTransportType) {
            lastKnownActiveNetworkTransportType = networkStateTransportType
            networkMonitorListeners.forEach {
                it.onNetworkTransportTypeChanged(networkStateTransportType)
            }
        }
    }

    /**
     * Checks transports in a fixed priority order. A network with both cellular and Wi-Fi reports
     * TRANSPORT_CELLULAR, and any other transport gives null.
     */
    private fun resolveNetworkTransportType(): Int? {
        val activeNetworkCapabilities = connectivityManager.activeNetworkCapabilities()
        return when {
            activeNetworkCapabilities == null -> {
                null
            }
            activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                NetworkCapabilities.TRANSPORT_CELLULAR
            }
            activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> {
                NetworkCapabilities.TRANSPORT_BLUETOOTH
            }
            activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                NetworkCapabilities.TRANSPORT_ETHERNET
            }
            activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                NetworkCapabilities.TRANSPORT_WIFI
            }
            else -> {
                null
            }
        }
    }

    /**
     * An IllegalArgumentException from unregistering is logged. The finally block clears the field
     * in every case, so the next register creates a fresh callback.
     */
    private fun unregisterNetworkCallback() {
        try {
            networkCallback?.let {
                connectivityManager.unregisterNetworkCallback(it)
            }
        } catch (e: IllegalArgumentException) {
            CvLog.e(tag, e) { "Failed to unregister network callback" }
        } finally {
            networkCallback = null
        }
    }

    override val activeNetworkTransportType: Int?
        get() = lastKnownActiveNetworkTransportType

    /**
     * The listener always gets the cached type straight away, even if it was already registered,
     * and only then does the system callback start.
     */
    override fun register(listener: NetworkMonitor.NetworkMonitorListener) {
        if (!networkMonitorListeners.contains(listener)) {
            networkMonitorListeners.add(listener)
        }
        listener.onNetworkTransportTypeChanged(lastKnownActiveNetworkTransportType)
        registerNetworkCallback()
    }

    /**
     * The system callback is torn down only when no listeners remain.
     */
    override fun unregister(listener: NetworkMonitor.NetworkMonitorListener) {
        networkMonitorListeners.remove(listener)
        if (networkMonitorListeners.isEmpty()) {
            unregisterNetworkCallback()
        }
    }
}
