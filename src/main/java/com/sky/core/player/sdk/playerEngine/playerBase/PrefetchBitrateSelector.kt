/*
 * The bitrate floor prefetching downloads at (the prefetch manager sets lowestBitrate before each
 * prefetch), over the device's network information; the engine hands it to the player settings.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import android.net.ConnectivityManager

class PrefetchBitrateSelector(private val activeNetworkInfoAdapter: ConnectivityManager) {
    var lowestBitrate: Int = 0
}
