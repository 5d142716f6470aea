/*
 * Reports whether the device has a connected active network by asking the system connectivity
 * service; a null context or a missing service gives no network info, so the answer is false.
 */
package com.cylara.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

class ConnectivityHelper {

    fun isConnected(context: Context?): Boolean {
        val networkInfo = getActiveNetworkInfo(context)
        return networkInfo?.isConnected ?: false
    }

    fun getActiveNetworkInfo(context: Context?): NetworkInfo? {
        return (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
    }
}
