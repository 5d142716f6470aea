/*
 * Declares a watcher that reports the device's active network transport type and pushes changes to
 * registered listeners.
 */
package com.sky.core.player.sdk.util

interface NetworkMonitor {

    interface NetworkMonitorListener {

        /**
         * Called when there is a change in the device's network transport type.
         *
         * @param transportType the new `NetworkCapabilities` transport type, or null if there is none
         */
        fun onNetworkTransportTypeChanged(transportType: Int?)
    }

    /**
     * This is the last transport type the monitor resolved, or null when there is none.
     */
    val activeNetworkTransportType: Int?

    fun register(listener: NetworkMonitorListener)

    /**
     * Removes the previously registered [NetworkMonitorListener].
     */
    fun unregister(listener: NetworkMonitorListener)
}
