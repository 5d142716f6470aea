/*
 * Turns each media playlist body the player fetches into ad cues, SCTE-35 messages,
 * program-date-time ranges, a total duration and Widevine PSSH data, and dispatches them to
 * ReStore. interceptManifest parses the body synchronously and then runs getParsedValues on a
 * background coroutine. That method walks the segments, extends time ranges through
 * updatePdtRange, and builds cues through createAdBreak, which filters descriptors against the
 * config. Config arrives through newState from the subscription made in init and sets resource and
 * dpiAllowed. Per-stream state persists across playlist refreshes until clearState runs; after an
 * EXT-X-ENDLIST playlist, isVod stops further parsing.
 */
package com.solroria.main.parser

import com.solroria.androidadinsertion.redux.state.ConfigState
import com.solroria.common.constants.DrmTokenAuthService
import com.solroria.common.json.JsonConverter
import com.solroria.common.models.DAIType
import com.solroria.common.models.PlayerVars
import com.solroria.common.time.MilliSeconds
import com.solroria.common.time.ReTime
import com.solroria.common.time.Seconds
import com.solroria.common.time.TimeRange
import com.solroria.hlsparserj.MediaPlaylist
import com.solroria.hlsparserj.PlaylistFactory
import com.solroria.hlsparserj.PlaylistVersion
import com.solroria.hlsparserj.tags.UnparsedTag
import com.solroria.hlsparserj.tags.media.ExtInf
import com.solroria.hlsparserj.tags.media.Key
import com.solroria.hlsparserj.tags.media.SCTE35
import com.solroria.main.ads.models.ScteAdCue
import com.solroria.main.drm.PsshParser
import com.solroria.main.model.PsshInfo
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.AdCuesUpdatedAction
import com.solroria.main.redux.actions.AddPsshInfoAction
import com.solroria.main.redux.actions.DurationDefinedAction
import com.solroria.main.redux.actions.EntryIdxUpdatedAction
import com.solroria.main.redux.actions.IsLiveUpdatedAction
import com.solroria.main.redux.actions.PdtStartTimeAction
import com.solroria.main.redux.actions.PdtTimeRangeAction
import com.solroria.main.redux.actions.SCTEMessagesUpdatedAction
import com.solroria.main.scte35.ScteIdParser
import com.solroria.main.scte35.ScteIds
import com.solroria.main.scte35.ScteTagInfo
import com.solroria.scte35.Decoder
import com.solroria.scte35.SegmentationType
import com.solroria.scte35.SpliceDescriptor
import com.solroria.scte35.SpliceInfoSection

import java.io.InputStream

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.rekotlin.StoreSubscriber

import timber.log.Timber

class HlsPlaylistInterceptor(private val jsonConverter: JsonConverter) : PlaylistInterceptor,
    StoreSubscriber<ConfigState> {

    companion object {
        /**
         * Compared with the uppercased cue type, so a lowercase "spliceout" also matches.
         */
        const val SPLICE_OUT = "SPLICEOUT"
        /**
         * Only the first EXT-X-KEY whose keyFormat equals this value is used for PSSH extraction.
         */
        const val WIDEVINE_KEYFORMAT = "urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"
    }

    /**
     * Replaced through copy rather than mutated, and read again after every helper call, since
     * updatePdtRange and checkForDrmKey also replace it.
     */
    private var parserState = ParserState()
    /**
     * The SupervisorJob keeps one failed parse from cancelling the scope for later refreshes. The
     * try in interceptManifest covers only the synchronous parse; a failure inside launch is logged
     * by the handler.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob() +
        CoroutineExceptionHandler { _, e -> Timber.e(e, "Error parsing playlist") })
    /**
     * Held for a whole background parse, so a refresh that arrives meanwhile is parsed after it
     * rather than alongside it on another thread.
     */
    private val parseMutex = Mutex()
    private var resource: PlayerVars? = null
    private var scteInfo: MutableList<ScteTagInfo> = mutableListOf()
    /**
     * Insertion order is kept, so AdCuesUpdatedAction lists cues in discovery order;
     * getParsedValues removes duplicates by id before adding.
     */
    private val currentAds: LinkedHashSet<ScteAdCue> = linkedSetOf()
    /**
     * Set once per clearState cycle, from the first media playlist parsed.
     */
    private var entryIdx: Int? = null
    private var psshInfo: PsshInfo? = null
    /**
     * Enables the fallback to EXT-X-CUE splice-out tags when no SCTE-35 descriptor qualifies.
     */
    private var dpiAllowed = false
    /**
     * A zero-length placeholder that the first parse always puts ahead of any real cue, so the cue
     * list starts with id "preroll".
     */
    private val stubbedPreroll =
        ScteAdCue(
            id = "preroll",
            index = 0,
            segmentIdx = 0,
            preroll = true,
            scteDuration = ReTime.ZERO_TIME,
            duration = ReTime.ZERO_TIME,
            pdt = ReTime.ZERO_TIME,
            elapsed = ReTime.ZERO_TIME,
            timeRange = ReTime.ZERO_TIME..ReTime.ZERO_TIME,
            scteTag = null,
            spliceDescriptor = null,
            caid = null,
            assetId = null,
            count = 0
        )

    init {
        // Selects only configState, so newState receives the config slice; dispose removes this
        // subscription.
        ReStore.store.subscribe(this) { state -> state.select { it.configState } }
    }

    override fun interceptManifest(body: InputStream) {
        try {
            // Once a playlist with EXT-X-ENDLIST has been seen, later bodies are skipped until
            // clearState.
            if (!parserState.isVod) {
                val parsedPlaylist = PlaylistFactory.parsePlaylist(
                    PlaylistVersion.TWELVE,
                    body
                )
                parsedPlaylist?.let {
                    // Master playlists are ignored; only media playlists carry segments and cue
                    // tags.
                    if (!it.isMasterPlaylist) {
                        scope.launch {
                            parseMutex.withLock {
                                val result = getParsedValues(it as MediaPlaylist)
                                // isVod is written only when the coroutine finishes, so a body
                                // arriving before then is still parsed.
                                parserState = parserState.copy(isVod = result)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            Timber.e("Error parsing playlist")
            // On a parse failure, an empty cue list is dispatched, but currentAds keeps its
            // entries.
            ReStore.dispatchMain(AdCuesUpdatedAction(listOf()))
        }
    }

    override fun clearState() {
        // Resetting parserState makes the next parse add the preroll again, capture a new PDT
        // origin and look up the DRM key again; resource stays null until the next newState.
        parserState = ParserState()
        resource = null
        scteInfo.clear()
        psshInfo = null
        currentAds.clear()
        entryIdx = null
    }

    override fun dispose() {
        ReStore.store.unsubscribe(this)
    }

    private suspend fun getParsedValues(playlist: MediaPlaylist): Boolean {
        val segments = playlist.segments
        val startSn = playlist.mediaSequence?.sequenceNumber ?: 0
        var adCueCount = 0
        val adCues = mutableListOf<ScteAdCue>()

        // The preroll stub is added only on the first parse after construction or clearState.
        if (!parserState.prerollAdded) {
            adCues.add(stubbedPreroll)
            parserState = parserState.copy(prerollAdded = true)
        }

        val stream = playlist.tags.lastOrNull() as? UnparsedTag
        // If the last tag is not an UnparsedTag, stream is null and the playlist counts as live.
        val isLive = stream?.rawTag != "#EXT-X-ENDLIST"
        ReStore.dispatchMain(IsLiveUpdatedAction(isLive))

        // The first parse fixes the PDT origin that every cue position is measured from.
        if (parserState.originalPdt == ReTime.ZERO_TIME) {
            parserState = parserState.copy(
                originalPdt = MilliSeconds(segments.firstOrNull()?.pdt ?: 0L)
            )
        }

        // Keys are searched only while psshInfo is null.
        if (psshInfo == null) {
            val allKeys = mutableListOf<Key>()
            segments.forEach { segment ->
                val keyItems = segment?.tags
                    ?.filter { it.tag?.rawTag?.contains("#EXT-X-KEY") == true }
                    ?.map {
                        Key(it.tag)
                    } ?: listOf()
                allKeys.addAll(keyItems)
            }

            psshInfo = checkForDrmKey(allKeys)
        }

        var mediaDuration = 0F
        // For each segment, currentPdt is the segment's pdt plus its duration, for example
        // 1,000,000 ms + 6.0 s = 1,006,000 ms.
        segments.filterNotNull().forEachIndexed { idx, segment ->
            val updatePdt = isTimeUpdated(idx, segments.count(), segment.discontinuity)
            val updatedRangesList =
                if (updatePdt) updatePdtRange(segment) else parserState.timeRanges
            segment.duration?.let { mediaDuration += it }

            val newCurrentPdt =
                MilliSeconds(segment.pdt?.plus(unwrapFloatTimeValue(segment.duration).asMilliSeconds()) ?: 0L)
            parserState = parserState.copy(
                timeRanges = updatedRangesList ?: parserState.timeRanges,
                currentPdt = newCurrentPdt
            )

            if (segment.cue != null || segment.scte35 != null) {
                // streamSlot is the media sequence number, for example startSn 100 at idx 4 gives
                // 104. slot counts only cues actually produced, starting at 1.
                createAdBreak(segment, startSn + idx, adCueCount + 1)?.let {
                    adCueCount = adCueCount.inc()
                    adCues.add(it)
                }
            }
        }

        if (entryIdx == null) {
            // Points three segments before the live edge, for example startSn 100 with 10 segments
            // gives 107.
            entryIdx = startSn + segments.count() - 3
            ReStore.dispatchMain(EntryIdxUpdatedAction(entryIdx!!))
        }
        // Sum of EXTINF durations, for example ten 6.0 s segments give 60,000 ms.
        val durationTime = unwrapFloatTimeValue(mediaDuration)
        ReStore.dispatchMain(DurationDefinedAction(durationTime))

        val list = mutableListOf<ScteAdCue>()
        // Only cues with unseen ids are added, and the whole accumulated list is dispatched only
        // when at least one is new.
        adCues.forEach {
            if (!currentAds.map { it.id }.contains(it.id))
                list.add(it)
        }
        if (list.isNotEmpty()) {
            currentAds.addAll(list)
            ReStore.dispatchMain(AdCuesUpdatedAction(currentAds.toList()))
        }

        // These are dispatched on every parse, whether or not they changed.
        ReStore.dispatchMain(SCTEMessagesUpdatedAction(scteInfo.toList()))
        ReStore.dispatchMain(PdtTimeRangeAction(parserState.timeRanges))
        ReStore.dispatchMain(PdtStartTimeAction(parserState.originalPdt))
        ReStore.dispatchMain(AddPsshInfoAction(psshInfo))

        // True only when EXT-X-ENDLIST closed the playlist; the caller stores it as isVod.
        return !isLive
    }

    private suspend fun createAdBreak(
        segment: ExtInf,
        sn: Int,
        adCueCount: Int
    ): ScteAdCue? {
        val segScte35 = segment.scte35
        val segCue = segment.cue
        // With neither tag present, id becomes the string "null".
        val id = segScte35?.id ?: segCue?.id.toString()
        val startTimeOnTimeline = unwrapFloatTimeValue(segment.startTime)
        // The cue's startTimeOnTimeline is taken from breakElapsed; the startTime value above goes
        // only into scteInfo.
        val blockDuration = unwrapFloatTimeValue(segment.breakElapsed)
        val spliceInfoSection = getSpliceInfoSection(segScte35)

        // Every decoded splice section is recorded, even if no cue results from it; one still in
        // the window on a refresh (same pdt, id and payload) is recorded only once.
        spliceInfoSection?.let { scteTag ->
            if (scteInfo.none { it.tag.pdt == segment.pdt && it.tag.scte35?.id == segScte35?.id && it.tag.scte35?.cue == segScte35?.cue })
                scteInfo.add(ScteTagInfo(segment, scteTag, startTimeOnTimeline))
        }

        val descriptor =
            spliceInfoSection?.let {
                // The tag type is passed as a hex string for descriptor selection.
                ScteIdParser.getCorrectDescriptor(it, segScte35?.type?.toString(16))
                    ?.let { filterForAdBreak(it) }
            }

        var duration: ReTime? = null

        when (descriptor) {
            is SpliceDescriptor.Segmentation -> {
                descriptor.duration?.let {
                    // Dividing the descriptor's tick count by the SCTE-35 clock frequency gives
                    // seconds.
                    duration = Seconds(it / com.solroria.scte35.SCTE35.ClockFrequency).convertToMilliSeconds()
                }
            }
            else -> {
                // Used only when DPI cues are allowed, the cue type is SPLICEOUT and the cue has
                // no elapsed value. toLong truncates the duration, so 30.5 becomes 30 s.
                if (dpiAllowed && segment.cue?.type?.uppercase() == SPLICE_OUT && segment.cue?.elapsed == null) {
                    duration = segment.cue?.duration?.toLong()?.let { Seconds(it) }
                }
            }
        }

        // A break without a known duration produces no cue.
        duration ?: return null

        val ids = getScteIds(descriptor, segment.caid)
        val adCuePdtStartMs = MilliSeconds(segment.pdt ?: 0L)
        val timeOffset = parserState.calculateOffsetForPdt(adCuePdtStartMs)
        // Example: originalPdt 1,000,000, cue pdt 1,120,000 and offset 0 give a start of 120,000
        // ms; a 30,000 ms duration makes the range 120,000..150,000.
        val adCueStartPosition = adCuePdtStartMs.minus(parserState.originalPdt).minus(timeOffset)

        return ScteAdCue(
            id = id,
            index = adCueCount,
            segmentIdx = sn,
            preroll = false,
            scteDuration = duration!!,
            duration = duration!!,
            pdt = adCuePdtStartMs,
            elapsed = blockDuration,
            timeRange = adCueStartPosition..(adCueStartPosition + duration!!),
            scteTag = segment.scte35,
            spliceDescriptor = descriptor,
            caid = ids?.caid,
            assetId = ids?.assetId,
            count = 0
        )
    }

    // Filters the types of breaks we want to look at
    private fun filterForAdBreak(descriptor: SpliceDescriptor): SpliceDescriptor? {
        // Only segmentation descriptors can pass; any other kind, or a null segmentation type,
        // yields null.
        if (descriptor is SpliceDescriptor.Segmentation) {
            // Types listed by enum name in the config are dropped before any DAI check.
            if (resource?.ignoredSCTEAdMessageTypes?.contains(descriptor.segmentationType?.name) == true) {
                return null
            }
            descriptor.segmentationType?.let {
                when (it) {
                    // Break, provider advertisement and provider placement starts need a NATIONAL
                    // or ALL config. Distributor starts need LOCAL or ALL, and a failed check
                    // falls through to null.
                    SegmentationType.BreakStart,
                    SegmentationType.ProviderAdvertisementStart,
                    SegmentationType.ProviderPlacementOpportunityStart ->
                        if (daiFilter(DAIType.NATIONAL)) return descriptor
                    SegmentationType.DistributorAdvertisementStart,
                    SegmentationType.DistributorPlacementOpportunityStart ->
                        if (daiFilter(DAIType.LOCAL)) return descriptor
                    else -> return null
                }
            }
        }
        return null
    }

    private fun daiFilter(daiType: DAIType): Boolean {
        // With no config yet, resource is null and this returns false, so no descriptor passes.
        return resource?.daiType == daiType || resource?.daiType == DAIType.ALL
    }

    private suspend fun getScteIds(
        spliceDescriptor: SpliceDescriptor?,
        caid: String?
    ): ScteIds? {
        if (spliceDescriptor == null && caid == null) {
            return null
        }
        val extractUpidData =
            spliceDescriptor?.let { ScteIdParser.extractUpidData(it, jsonConverter) }
        // UPID data from the descriptor wins; the caid is decoded only when there is no descriptor
        // or it yields no UPID.
        return extractUpidData ?: caid?.let {
            val decodeCaid = ScteIdParser.decodeCaid(it, jsonConverter)
            ScteIds(decodeCaid, null)
        }
    }

    private fun getSpliceInfoSection(sctE35: SCTE35?): SpliceInfoSection? {
        // Null when the segment has no SCTE35 tag or the tag has no cue payload.
        return sctE35?.cue?.let { Decoder.base64Decoder(it).spliceInfoSection }
    }

    private fun unwrapFloatTimeValue(decimalSeconds: Float?): ReTime {
        // Fractions are truncated, so 6.0067 s gives 6006 ms; null gives zero.
        return decimalSeconds?.times(1000)?.toLong()?.let { MilliSeconds(it) }
            ?: ReTime.ZERO_TIME
    }
    private fun updatePdtRange(segment: ExtInf): MutableList<PdtTimeRanges>? {
        val existingRanges = parserState.timeRanges.toMutableList()
        // A new range opens for a discontinuity whose pdt no existing range covers, or when there
        // are no ranges yet. Otherwise the range at currentRangeIndex is extended.
        if ((segment.discontinuity && parserState.getIndexForPdt(MilliSeconds(segment.pdt ?: 0L)) == null)
            || existingRanges.isEmpty()) {
            // The PDT range starts at zero length at the segment's pdt, and the media range spans
            // startTime to startTime plus duration.
            val range = TimeRange(MilliSeconds(segment.pdt ?: 0L), MilliSeconds(segment.pdt ?: 0L))
            val timeRange =
                TimeRange(unwrapFloatTimeValue(segment.startTime).convertToMilliSeconds(),
                    unwrapFloatTimeValue(segment.startTime?.plus(segment.duration ?: 0F)).convertToMilliSeconds()
                )
            val pdtTimeRanges = PdtTimeRanges(range, timeRange)

            // Returns null so a reparsed playlist does not append a range equal to the current
            // one.
            if (parserState.timeRanges.isNotEmpty()
                && pdtTimeRanges == parserState.currentTimeRange) return null

            existingRanges.add(PdtTimeRanges(range, timeRange))
            // Later segments extend the range just appended.
            parserState = parserState.copy(currentRangeIndex = existingRanges.lastIndex)
        } else {
            if (parserState.timeRangeExistsAtCurrentIndex(existingRanges)) {
                // The range keeps its start, and its ends move to this segment's PDT end and
                // cumulative media time.
                val (range, timeRange) = existingRanges[parserState.currentRangeIndex]
                val pdtEndTime = MilliSeconds(
                    segment.pdt?.plus(unwrapFloatTimeValue(segment.duration).asMilliSeconds()) ?: 0L
                )
                val totalDuration =
                    unwrapFloatTimeValue(segment.startTime?.plus(segment.duration ?: 0F))
                existingRanges[parserState.currentRangeIndex] = PdtTimeRanges(
                    TimeRange(range.start, pdtEndTime),
                    TimeRange(timeRange.start, totalDuration)
                )
            }

        }
        return existingRanges
    }

    // Looks for a Widevine key and builds its PSSH info
    private fun checkForDrmKey(keys: List<Key>): PsshInfo? {
        var pssh: PsshInfo? = null
        keys.firstOrNull { it.keyFormat == WIDEVINE_KEYFORMAT }?.let { key ->
            val drmKey = key.uri
            // When the URI equals the last one seen, nothing is built and null is returned.
            if (drmKey != parserState.currentDrmKey) {
                parserState = parserState.copy(currentDrmKey = drmKey)
                // Takes the text after the last comma; with no comma, lastIndexOf gives -1 and the
                // whole URI is kept.
                val base64Url = drmKey.substring(drmKey.lastIndexOf(',') + 1).trim()
                pssh =
                    if (resource?.drmTokenAuthService?.name
                        == DrmTokenAuthService.SKY.name
                    ) PsshInfo(companyId = "", assetId = "", counter = "", keyId = base64Url) // the token service's PSSH, passed as is
                    else PsshParser.getWidevinePSSH(base64Url)
                pssh?.let {
                    Timber.d("DRM key is found!")
                } ?: run {
                    Timber.d("No DRM key found!")
                }
            }
        }
        return pssh
    }

    override fun newState(state: ConfigState) {
        // A null state leaves the previous config in place.
        state?.let {
            resource = it.playerVars
            dpiAllowed = resource?.allowDPIAdCues ?: false
        }
    }

    // If this is the end segment, or if the discontinuity exists
    private fun isTimeUpdated(
        segmentIndex: Int,
        segmentCount: Int,
        discontinuity: Boolean
    ): Boolean = discontinuity || segmentIndex == segmentCount - 1
}
