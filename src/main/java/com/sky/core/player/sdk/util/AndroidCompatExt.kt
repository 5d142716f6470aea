/*
 * Small Android extensions that hide API-level branches when reading active network capabilities,
 * finding an activity's display and releasing a MediaDrm.
 */
package com.sky.core.player.sdk.util

import android.app.Activity
import android.media.MediaDrm
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.view.Display

internal fun ConnectivityManager.activeNetworkCapabilities(): NetworkCapabilities? =
    activeNetwork()?.let { getNetworkCapabilities(it) }

@Suppress("DEPRECATION")
internal fun Activity.getDefaultDisplay(): Display =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // If the activity's own display is null, the window manager's default display is returned
        // instead.
        display ?: windowManager.defaultDisplay
    } else {
        windowManager.defaultDisplay
    }

@Suppress("DEPRECATION")
internal fun MediaDrm.safeClose() =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        release()
    } else {
        release()
    }

internal fun ConnectivityManager.activeNetwork(): Network? = activeNetwork
