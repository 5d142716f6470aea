/*
 * Reports the active network's advertised link bandwidth and a signal strength level, and returns
 * all zeros when there is no active network. Wi-Fi maps RSSI through the injected function,
 * cellular reads the telephony level, and ethernet times a reachability check to a fixed host and
 * maps the delay to a level. A SecurityException from a missing permission yields strength 0.
 */
package com.sky.core.player.sdk.debug.stats

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import com.sky.core.player.sdk.util.activeNetworkCapabilities
import java.io.IOException
import java.net.InetAddress

// TODO: need to test the values provided on different types of connection (etc, wifi, mobile)
internal class SignalDataCollector(
  context: Context,
  @Suppress("DEPRECATION")
  private val getWifiSignalStrength: (rssi: Int) -> Int = { rssi -> WifiManager.calculateSignalLevel(rssi, 5) },
) : DataCollector {

  private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  private val wifiManager: WifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
  private val telephonyManager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

  @Suppress("DEPRECATION")
  private fun getSignalStrength(capabilities: NetworkCapabilities): Int =
    try {
      // Transports are checked in the order Wi-Fi, cellular, ethernet, so the first one present
      // decides; any other transport gives 0.
      when {
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
          val wifiInfo = wifiManager.connectionInfo
          getWifiSignalStrength(wifiInfo.rssi)
        }
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
          getSignalStrengthMobile()
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ->
          getSignalStrengthEthernet()
        else -> 0
      }
    } catch (ignored: SecurityException) {
      // ignore signal strength if a required permission isn't granted
      0
    }

  private fun getSignalStrengthEthernet(): Int {
    // Starts at 500 ms, so an unreachable host or an IOException falls into the last mapping slot
    // and yields level 0.
    var pingTimeMs = 500L
    val host = "clients3.google.com"
    val timeout = 500

    try {
      val timeBefore: Long = System.currentTimeMillis()
      if (InetAddress.getByName(host).isReachable(timeout)) {
        val timeAfter: Long = System.currentTimeMillis()
        pingTimeMs = timeAfter - timeBefore
      }
    } catch (ignored: IOException) {
    }

    // Returns 4 minus the index of the first threshold not below the ping: 40 ms first matches 50
    // at index 1 and gives 3, while anything over 500 ms gives 0.
    ETHERNET_SIGNAL_MAPPING.forEachIndexed { index, ping ->
      if (pingTimeMs <= ping) {
        return 4 - index
      }
    }
    return 0
  }

  private fun getSignalStrengthMobile(): Int {
    val sdkInt = Build.VERSION.SDK_INT
    return when {
      // Below API level P the level is 0, and from P on a null SignalStrength also gives 0.
      sdkInt < Build.VERSION_CODES.P -> 0
      sdkInt >= Build.VERSION_CODES.P -> {
        telephonyManager.signalStrength?.level ?: 0
      }
      else -> 0
    }
  }

  override suspend fun collect(): SignalData {
    val capabilities = connectivityManager.activeNetworkCapabilities()

    return if (capabilities != null) {

      val linkDownKbps: Int = capabilities.linkDownstreamBandwidthKbps
      val linkUpKbps: Int = capabilities.linkUpstreamBandwidthKbps

      // Kbps values are multiplied by 1024, so 1000 kbps reports 1,024,000.
      SignalData(
        linkDownKbps * 1024L,
        linkUpKbps * 1024L,
        getSignalStrength(capabilities),
      )
    } else {
      SignalData(0, 0, 0)
    }
  }

  override fun tag(): String = "signal"

  companion object {
    private val ETHERNET_SIGNAL_MAPPING = intArrayOf(20, 50, 100, 200, 500)
  }
}
