/*
 * The session's connectivity check (SessionControllerImpl: an OVP error, or a playback error caused
 * by a network failure, is reported as "no internet connectivity" when this check fails). The
 * device counts as connected when its active network offers internet; an answer that takes longer
 * than the session's time-out (SessionOptions.internetConnectivityCheckTimeOutInMilliSeconds)
 * counts as not connected.
 */
package com.sky.core.player.sdk.util.internetCheck

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.media3.datasource.HttpDataSource
import com.sky.core.player.sdk.exception.PlayerError
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal class InternetConnectivityCheckerImpl(
    private val connectivityManager: ConnectivityManager,
    private val timeOutInMilliSeconds: Long,
) : InternetConnectivityChecker {

    override suspend fun isConnected(): Boolean = withTimeoutOrNull(timeOutInMilliSeconds) {
        withContext(Dispatchers.IO) {
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }
    } ?: false

    // A network failure somewhere in the error's causes: no host, no connection, a read that timed
    // out, or a data source that got no answer. An HTTP status answer means the network was reached.
    override fun canHandleInternetCheck(error: PlayerError): Boolean =
        generateSequence(error.cause) { it.cause }.any {
            it is UnknownHostException || it is SocketException || it is SocketTimeoutException ||
                (it is HttpDataSource.HttpDataSourceException && it !is HttpDataSource.InvalidResponseCodeException)
        }
}
