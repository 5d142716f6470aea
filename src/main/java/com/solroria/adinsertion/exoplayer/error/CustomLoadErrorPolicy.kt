/*
 * Example LoadErrorPolicy. Socket failures back off exponentially, and HTTP error statuses
 * blacklist the track for one minute. Every other case returns null, so the wrapping ExoPlayer
 * policy falls back to its defaults.
 */
package com.solroria.adinsertion.exoplayer.error

import com.google.android.exoplayer2.upstream.HttpDataSource
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import kotlin.math.min

/*
    This class is here to show how the LoadErrorPolicy can be configured.
    There might be a reason why you want to update any of the retry delay timing, but this class also shows
    how you can exclude responses to the ad request.
 */
class CustomLoadErrorPolicy : LoadErrorPolicy {

    override fun getRetryDelayMsFor(exception: IOException, errorCount: Int): Long? {
        // The delay doubles per error and is capped: errorCount 1 gives 1000 ms, 2 gives 2000, 3
        // gives 4000, and 4 or more give 8000.
        return when (exception) {
            is SocketTimeoutException,
            is SocketException -> 1.shl(
                min(
                    errorCount - 1,
                    3
                )
            ) * 1000L
            else -> null
        }
    }

    override fun getBlacklistDurationMsFor(exception: IOException): Long? {
        return when (exception) {
            is HttpDataSource.InvalidResponseCodeException -> {
               // Statuses below 400 return null and are left to the default policy.
               if (exception.responseCode >= 400) 60000L else null
            }
            else -> null
        }
    }
}
