/*
 * The DASH manifest patcher of a live stream with an infinite DVR window (written from
 * LivePlayerEngineItemImpl's use and MergerDashManifestPatcherImplArgs). Each refreshed manifest is
 * merged with the periods of the previous one, so the window keeps growing although the stream's
 * own manifest keeps only a short window. URIs go through the args' URI resolver: before the first
 * manifest has loaded it may swap the stream's URI for a longer-window variant (marking the
 * original); once loaded, the merged manifest's location is the resolver's URI for a loaded stream,
 * so refreshes load the original again.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.patch

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.Period
import com.comcast.helio.source.dash.patch.DashManifestPatcher
import java.io.InputStream

class MergerDashManifestPatcherImpl(private val args: MergerDashManifestPatcherImplArgs) : DashManifestPatcher {

    /** The live item's resolver maps a URI given whether the stream is already playing (loaded). */
    @Suppress("UNCHECKED_CAST")
    private val uriResolver = args.uriResolver as UriResolver<Uri, Boolean>

    /** The last merged manifest: its periods are kept in the next one. */
    private var merged: DashManifest? = null

    /** Whether a manifest has loaded since the start or the last reset. */
    private var loaded = false

    @Synchronized
    override fun patch(uri: Uri, data: InputStream, def: (Uri) -> DashManifest): DashManifest {
        val manifest = def(uri)
        val periods = merged?.let { keptPeriods(it, manifest) }.orEmpty() + manifest.periods()
        val location = manifest.location ?: uriResolver(uri, true).takeIf { it != uri }
        return manifest.copy(periods, location, depthMs(manifest, periods)).also {
            merged = it
            loaded = true
        }
    }

    @Synchronized
    override fun resolve(uri: Uri): Uri = uriResolver(uri, loaded)

    /** The next manifest loads as the first one again; [flush] also drops the periods kept so far. */
    @Synchronized
    override fun reset(flush: Boolean) {
        loaded = false
        if (flush) merged = null
    }

    /**
     * The previous manifest's periods that the new one no longer lists (by id, else by start) and
     * that start before its first period, moved into the new manifest's time frame (period starts
     * are relative to the availability start time).
     */
    private fun keptPeriods(previous: DashManifest, manifest: DashManifest): List<Period> {
        val current = manifest.periods()
        val keys = current.map { it.key() }.toSet()
        val firstStartMs = current.firstOrNull()?.startMs ?: Long.MAX_VALUE
        val shiftMs = if (previous.availabilityStartTimeMs != C.TIME_UNSET && manifest.availabilityStartTimeMs != C.TIME_UNSET) {
            previous.availabilityStartTimeMs - manifest.availabilityStartTimeMs
        } else 0L
        return previous.periods()
            .filter { it.key() !in keys }
            .map { if (shiftMs == 0L) it else Period(it.id, it.startMs + shiftMs, it.adaptationSets, it.eventStreams, it.assetIdentifier) }
            .filter { it.startMs < firstStartMs }
    }

    /**
     * With trimToTimeShiftBufferDepth, the time-shift buffer depth (which the player trims its
     * window to) is fitted to the merged periods: from the first one's start to the manifest's
     * publish time (else now), and never below the manifest's own depth. Without it the manifest's
     * depth stays.
     */
    private fun depthMs(manifest: DashManifest, periods: List<Period>): Long {
        val first = periods.firstOrNull()
        if (!args.trimToTimeShiftBufferDepth || !manifest.dynamic || first == null || manifest.availabilityStartTimeMs == C.TIME_UNSET) {
            return manifest.timeShiftBufferDepthMs
        }
        val liveEdgeMs = manifest.publishTimeMs.takeIf { it != C.TIME_UNSET } ?: System.currentTimeMillis()
        val spanMs = liveEdgeMs - (manifest.availabilityStartTimeMs + first.startMs)
        return if (manifest.timeShiftBufferDepthMs == C.TIME_UNSET) spanMs else maxOf(spanMs, manifest.timeShiftBufferDepthMs)
    }

    private fun Period.key(): String = id ?: "start:$startMs"

    private fun DashManifest.periods(): List<Period> = (0 until periodCount).map { getPeriod(it) }

    private fun DashManifest.copy(periods: List<Period>, location: Uri?, timeShiftBufferDepthMs: Long) = DashManifest(
        availabilityStartTimeMs,
        durationMs,
        minBufferTimeMs,
        dynamic,
        minUpdatePeriodMs,
        timeShiftBufferDepthMs,
        suggestedPresentationDelayMs,
        publishTimeMs,
        programInformation,
        utcTiming,
        serviceDescription,
        location,
        periods
    )
}
