/*
 * Content-load retry and blacklist policy that asks the supplied LoadErrorPolicy first and uses
 * ExoPlayer's default rules whenever it returns null. Unlike the ad policy, the configured retry
 * count passes through unchanged and no source is removed.
 */
package com.solroria.adinsertion.exoplayer.error

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import java.io.IOException

internal class ContentLoadErrorPolicy(
    minimumLoadableRetryCount: Int,
    private val loadErrorPolicy: LoadErrorPolicy
) : DefaultLoadErrorHandlingPolicy(minimumLoadableRetryCount) {

    override fun getRetryDelayMsFor(
        dataType: Int,
        loadDurationMs: Long,
        exception: IOException,
        errorCount: Int
    ): Long {
        return loadErrorPolicy.getRetryDelayMsFor(exception, errorCount)
            ?: super.getRetryDelayMsFor(dataType, loadDurationMs, exception, errorCount)
    }

    override fun getBlacklistDurationMsFor(
        dataType: Int,
        loadDurationMs: Long,
        exception: IOException,
        errorCount: Int
    ): Long {
        // A null blacklist answer lets the default rule decide.
        return loadErrorPolicy.getBlacklistDurationMsFor(exception)
            ?: super.getBlacklistDurationMsFor(dataType, loadDurationMs, exception, errorCount)
    }
}
