/*
 * Checks AdLoadErrorPolicy and ContentLoadErrorPolicy wrapped around CustomLoadErrorPolicy, using
 * LoadErrorInfo values that info() builds for a manifest load of one DataSpec. The ad policy
 * should back off on socket timeouts and call its removal callback once the error count reaches
 * its configured limit. The content policy should answer an HTTP 404 with a track fallback that
 * excludes the track for sixty seconds.
 */
package com.solroria.adinsertion.exoplayer.error

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import java.io.IOException
import java.net.SocketTimeoutException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ad and content load policies (ExoPlayer 2.19's LoadErrorHandlingPolicy) around CustomLoadErrorPolicy. */
@RunWith(RobolectricTestRunner::class)
class AdLoadErrorPolicyTest {
    private val spec = DataSpec(Uri.parse("http://cdn.example/ad.m3u8"))

    /**
     * Only the exception and the error count vary between calls. Load task id 1 and elapsed time 0
     * keep the event info the same.
     */
    private fun info(e: IOException, count: Int) =
        LoadErrorHandlingPolicy.LoadErrorInfo(LoadEventInfo(1, spec, 0), MediaLoadData(C.DATA_TYPE_MANIFEST), e, count)

    @Test
    fun theAdSourceIsRemovedAtTheConfiguredRetryCountAndSocketErrorsBackOff() {
        var removed = 0
        // With a limit of 3, count 2 gives a 2000 ms delay and no removal, and count 3 gives 5000
        // ms and one removal. So removal happens when the count reaches the limit, not above it.
        val policy = AdLoadErrorPolicy(3, { removed++ }, CustomLoadErrorPolicy())

        assertEquals(2000L, policy.getRetryDelayMsFor(info(SocketTimeoutException(), 2)))
        assertEquals(0, removed)
        assertEquals(5000L, policy.getRetryDelayMsFor(info(SocketTimeoutException(), 3)))
        assertEquals(1, removed)
    }

    @Test
    fun httpErrorStatusesExcludeTheTrackForAMinute() {
        val notFound = HttpDataSource.InvalidResponseCodeException(404, "Not Found", null, emptyMap(), spec, ByteArray(0))
        // FallbackOptions(1, 0, 2, 0) means one location with none excluded and two tracks with
        // none excluded, so a track fallback is available to choose.
        val options = LoadErrorHandlingPolicy.FallbackOptions(1, 0, 2, 0)

        val selection = ContentLoadErrorPolicy(5, CustomLoadErrorPolicy()).getFallbackSelectionFor(options, info(notFound, 1))!!

        assertEquals(LoadErrorHandlingPolicy.FALLBACK_TYPE_TRACK, selection.type)
        assertEquals(60_000L, selection.exclusionDurationMs)
    }
}
