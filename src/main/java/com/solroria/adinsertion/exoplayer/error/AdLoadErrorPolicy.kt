/*
 * Ad-load retry policy. The base class is given one more retry than configured, so when the
 * configured count is reached the load has not yet failed. At that point the ad source is removed
 * and a 5-second delay is returned instead. Other errors defer to the supplied LoadErrorPolicy,
 * and fall back to ExoPlayer's defaults when it returns null.
 */
package com.solroria.adinsertion.exoplayer.error

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy

internal class AdLoadErrorPolicy(
    private val minimumLoadableRetryCount: Int,
    private val removeAdSource: () -> Unit,
    private val loadErrorPolicy: LoadErrorPolicy
) : DefaultLoadErrorHandlingPolicy(minimumLoadableRetryCount + 1) {

    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        val exception = loadErrorInfo.exception
        val errorCount = loadErrorInfo.errorCount
        // With a configured count of 3, the third error removes the ad source while the base class
        // still permits a fourth attempt.
        return if (minimumLoadableRetryCount == errorCount) {
            removeAdSource()
            RETRY_DELAY_MS
        } else {
            loadErrorPolicy.getRetryDelayMsFor(exception, errorCount)
                ?: super.getRetryDelayMsFor(loadErrorInfo)
        }
    }

    override fun getFallbackSelectionFor(
        fallbackOptions: LoadErrorHandlingPolicy.FallbackOptions,
        loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo
    ): LoadErrorHandlingPolicy.FallbackSelection? {
        return loadErrorPolicy.getBlacklistDurationMsFor(loadErrorInfo.exception)
            ?.let { LoadErrorHandlingPolicy.FallbackSelection(LoadErrorHandlingPolicy.FALLBACK_TYPE_TRACK, it) }
            ?: super.getFallbackSelectionFor(fallbackOptions, loadErrorInfo)
    }

    companion object {
        private const val RETRY_DELAY_MS = 5000L
    }
}
