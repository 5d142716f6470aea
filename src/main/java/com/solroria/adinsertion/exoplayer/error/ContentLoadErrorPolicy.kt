/*
 * Content-load retry and blacklist policy that asks the supplied LoadErrorPolicy first and uses
 * ExoPlayer's default rules whenever it returns null. Unlike the ad policy, the configured retry
 * count passes through unchanged and no source is removed.
 */
package com.solroria.adinsertion.exoplayer.error

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy

internal class ContentLoadErrorPolicy(
    minimumLoadableRetryCount: Int,
    private val loadErrorPolicy: LoadErrorPolicy
) : DefaultLoadErrorHandlingPolicy(minimumLoadableRetryCount) {

    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        val exception = loadErrorInfo.exception
        val errorCount = loadErrorInfo.errorCount
        return loadErrorPolicy.getRetryDelayMsFor(exception, errorCount)
            ?: super.getRetryDelayMsFor(loadErrorInfo)
    }

    override fun getFallbackSelectionFor(
        fallbackOptions: LoadErrorHandlingPolicy.FallbackOptions,
        loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo
    ): LoadErrorHandlingPolicy.FallbackSelection? {
        // A null blacklist answer lets the default rule decide.
        return loadErrorPolicy.getBlacklistDurationMsFor(loadErrorInfo.exception)
            ?.let { LoadErrorHandlingPolicy.FallbackSelection(LoadErrorHandlingPolicy.FALLBACK_TYPE_TRACK, it) }
            ?: super.getFallbackSelectionFor(fallbackOptions, loadErrorInfo)
    }
}
