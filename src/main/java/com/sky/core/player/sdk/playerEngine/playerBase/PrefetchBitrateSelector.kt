/*
 * The bitrate floor prefetching downloads at (the prefetch manager sets lowestBitrate before each
 * prefetch), over the device's network information; the engine hands it to the player settings.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import android.net.ConnectivityManager
import com.comcast.helio.api.player.trackselection.CachedMediaBitrateSelector

class PrefetchBitrateSelector(private val activeNetworkInfoAdapter: ConnectivityManager) : CachedMediaBitrateSelector()
