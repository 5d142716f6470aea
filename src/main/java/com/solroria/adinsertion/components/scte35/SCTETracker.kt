/*
 * Tracks SCTE-35 cue tags for playback and turns them into store actions and outbound player
 * events. One stream receives the full splice list. Whenever it holds a ProgramStart descriptor
 * and the player time is known, a program-start event is built and flagged with whether the
 * playhead lies inside an ad break. Another stream fires when the current segment's URL changes:
 * the pending program-start event goes out once, then each SCTE-35 tag in that segment is decoded
 * and dispatched by segmentation type. The programStart fields and programStartSent are shared
 * between the two streams, so the program-start event can only be sent after checkProgramStart has
 * built it.
 */
package com.solroria.adinsertion.components.scte35

import com.solroria.adinsertion.events.PlayerWarningEvent
import com.solroria.adinsertion.events.SCTEMessageStartedEvent
import com.solroria.adinsertion.events.ScteBreakEndEvent
import com.solroria.adinsertion.events.ScteBreakStartEvent
import com.solroria.adinsertion.events.ScteChapterEndEvent
import com.solroria.adinsertion.events.ScteChapterStartEvent
import com.solroria.adinsertion.events.ScteProgramEndEvent
import com.solroria.adinsertion.events.ScteProgramStartEvent
import com.solroria.adinsertion.exoplayer.model.ScteEvent
import com.solroria.adinsertion.exoplayer.util.TimeUtils
import com.solroria.adinsertion.store.PlayerState
import com.solroria.adinsertion.store.PlayerStateStore
import com.solroria.adinsertion.store.actions.SCTEMessageStartedAction
import com.solroria.adinsertion.store.models.ExoPlayerTimeInfo
import com.solroria.androidadinsertion.model.FragmentTag
import com.solroria.androidadinsertion.util.ScteIdParser
import com.solroria.androidadinsertion.util.ScteTagInfo
import com.solroria.scte35.Decoder
import com.solroria.scte35.SCTE35
import com.solroria.scte35.SegmentationType
import com.solroria.scte35.SegmentationType.*
import com.solroria.scte35.SpliceDescriptor
import com.solroria.scte35.SpliceInfoSection
import com.solroria.scte35.firstDescriptor

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import timber.log.Timber

internal class SCTETracker(private val store: PlayerStateStore) : Disposable {
    private val tracker: CompositeDisposable = CompositeDisposable()
    /**
     * Both the pending-event path and the ProgramStart tag path check and set this flag, so the
     * tracker dispatches at most one program-start event.
     */
    private var programStartSent = false
    /**
     * Each splices update replaces this list outright; older entries are not merged or kept.
     */
    private var pendingMessages: List<ScteTagInfo> = ArrayList()
    /**
     * Stays null until checkProgramStart sees a ProgramStart descriptor while the current time is
     * known. Until then process has nothing pending to send.
     */
    private var programStartEvent: ScteProgramStartEvent? = null
    /**
     * Written only when a ProgramStart descriptor is seen, and read only after that. If several
     * ProgramStart messages are present, the last one in list order wins.
     */
    private lateinit var programStartMessage: ScteTagInfo

    override fun dispose() {
        tracker.dispose()
    }

    override fun isDisposed(): Boolean {
        return tracker.isDisposed
    }

    init {
        // distinctUntilChanged skips the rescan when an update carries a list equal to the
        // previous one.
        tracker.add(store.updatesTo(PlayerState::splices)
            .distinctUntilChanged()
            .subscribe {
                updatePendingMessages(it)
            })

        // Updates are de-duplicated by segment URL, so repeated state changes for the same segment
        // don't dispatch its tags twice. Returning to an earlier URL after a different one does
        // dispatch them again.
        tracker.add(store.updatesTo(PlayerState::segmentData)
            .filter { it.currentSegment != null }
            .distinctUntilChanged { old, new ->
                val oldSegment = old.currentSegment.segment
                val newSegment = new.currentSegment.segment
                oldSegment.url == newSegment.url
            }
            .map { it.currentSegment.segment.tags }
            .subscribe { tags -> process(tags) }
        )

    }

    private fun updatePendingMessages(splices: List<ScteTagInfo>) {
        pendingMessages = splices
        checkProgramStart()
    }

    /**
     * When currentTime is null, nothing is scanned and any earlier programStartEvent is kept.
     */
    private fun checkProgramStart() {
        currentTime?.let { currentTime ->
            val millisTime = currentTime * 1000

            var hasProgramStart = false
            val breakStarts = mutableListOf<ScteTagInfo>()
            val breakEnds = mutableListOf<ScteTagInfo>()

            pendingMessages.forEach{ info ->
                val splice = info.splice
                val id = ScteIdParser.findTagProperty(info.tag, ScteIdParser.TYPE_REGEX)
                ScteIdParser.getCorrectDescriptor(splice, id)?.let { descriptor ->
                    if (descriptor is SpliceDescriptor.Segmentation) {
                        when (descriptor.segmentationType) {
                            SegmentationType.BreakStart -> { breakStarts.add(info) }
                            SegmentationType.BreakEnd -> { breakEnds.add(info) }
                            SegmentationType.ProgramStart -> {
                                this@SCTETracker.programStartMessage = info
                                hasProgramStart = true
                            }
                            else -> {}
                        }
                    }
                }
            }

            if (hasProgramStart) {
                // Pairs starts and ends by position, so the i-th start goes with the i-th end.
                // Unmatched extras are dropped: 3 starts and 2 ends give 2 pairs.
                val breakStartEndPairs = breakStarts.zip(breakEnds)
                findPlayheadInAdBreak(breakStartEndPairs, millisTime)
            }
        }
    }

    /**
     * The range is inclusive at both ends, and the flag is set if any pair contains the playhead.
     * For example, start 10000, end 40000 and playhead 12500 gives inAdBreak true. With no pairs
     * the flag stays false, but the event is still built.
     */
    private fun findPlayheadInAdBreak(breakStartEndPairs: List<Pair<ScteTagInfo, ScteTagInfo>>, currentTime: Float?) {
        var inAdBreak = false
        breakStartEndPairs.forEach { (breakStartTagInfo, breakEndTagInfo) ->
            val breakStartMillis = breakStartTagInfo.startTime.toFloat()
            val breakEndMillis = breakEndTagInfo.startTime.toFloat()

            val breakRange = breakStartMillis..breakEndMillis

            if (currentTime != null && breakRange.contains(currentTime)) {
                inAdBreak = true
            }
        }

        this.programStartEvent = ScteProgramStartEvent.create(createEventData(programStartMessage.splice,
            programStartMessage.tag, inAdBreak))
    }

    /**
     * The pending program-start event is sent before this segment's tags, so it comes ahead of
     * their events.
     */
    private fun process(tags: List<String>) {
        if (!programStartSent) {
            programStartEvent?.let { event ->
                store.dispatchOutboundEvent(event)
                dispatchSpliceEvents(programStartMessage.splice)
                programStartSent = true
            }
        }

        for (tag in tags) {
            // Lines that lack the SCTE-35 tag prefix are ignored.
            if (!tag.startsWith(FragmentTag.SCTE35.tag)) {
                continue
            }

            // A tag whose cue cannot be decoded, or whose descriptor cannot be chosen, is skipped
            // without a warning.
            val section = spliceFrom(tag) ?: continue
            val id = ScteIdParser.findTagProperty(tag, ScteIdParser.TYPE_REGEX)
            val descriptor = ScteIdParser.getCorrectDescriptor(section, id) ?: continue

            if (descriptor is SpliceDescriptor.Segmentation) {
                when(descriptor.segmentationType) {
                    SegmentationType.BreakStart -> {
                        val event = ScteBreakStartEvent.create(createEventData(section, tag))
                        store.dispatchOutboundEvent(event)
                        dispatchSpliceEvents(section)
                    }
                    SegmentationType.BreakEnd -> {
                        val event = ScteBreakEndEvent.create(createEventData(section, tag))
                        store.dispatchOutboundEvent(event)
                        dispatchSpliceEvents(section)
                    }
                    SegmentationType.ChapterStart -> {
                        val event = ScteChapterStartEvent.create(createEventData(section, tag))
                        store.dispatchOutboundEvent(event)
                        dispatchSpliceEvents(section)
                    }
                    SegmentationType.ChapterEnd -> {
                        val event = ScteChapterEndEvent.create(createEventData(section, tag))
                        store.dispatchOutboundEvent(event)
                        dispatchSpliceEvents(section)
                    }
                    // A ProgramStart tag is ignored once a program start has gone out by either
                    // path.
                    SegmentationType.ProgramStart -> {
                        if (!programStartSent) {
                            val event = ScteProgramStartEvent.create(createEventData(section, tag))
                            store.dispatchOutboundEvent(event)
                            dispatchSpliceEvents(section)
                            programStartSent = true
                        }
                    }
                    SegmentationType.ProgramEnd -> {
                        val event = ScteProgramEndEvent.create(createEventData(section, tag))
                        store.dispatchOutboundEvent(event)
                        dispatchSpliceEvents(section)
                    }
                    // These known types only update the store and announce the message; no
                    // type-specific event is created for them.
                    NetworkStart, NetworkEnd, ClosingCreditEnd, ClosingCreditStart, ContentIdentification,
                    DistributorAdvertisementStart, DistributorAdvertisementEnd,
                    DistributorPlacementOpportunityStart, DistributorPlacementOpportunityEnd,
                    OpeningCreditStart, OpeningCreditEnd, ProviderAdvertisementStart,
                    ProviderAdvertisementEnd, ProviderPlacementOpportunityStart,
                    ProviderPlacementOpportunityEnd, ProgramBreakaway -> {
                        dispatchSpliceEvents(section)
                    }
                    else -> {
                        val msg = "Received out-of-spec segmentation: ${descriptor.segmentationType?.name}."
                        Timber.w(msg)
                        store.dispatchOutboundEvent(PlayerWarningEvent(msg))
                    }
                }
            } else {
                val msg = "Received out-of-spec splice descriptor: ${descriptor.javaClass.name}."
                Timber.w(msg)
                store.dispatchOutboundEvent(PlayerWarningEvent(msg))
            }
        }
    }

    /**
     * Takes the text between CUE=" and the next double quote and decodes it as base64 into a
     * splice section.
     */
    private fun spliceFrom(tag: String): SpliceInfoSection? {
        val fieldName = "CUE=\""
        val cueStart = tag.indexOf(fieldName, 0) + fieldName.length
        val cueEnd = tag.indexOf('"', cueStart)
        val base64 = tag.substring(cueStart, cueEnd)
        val decoder = Decoder.base64Decoder(base64)
        return decoder.spliceInfoSection
    }

    /**
     * The cast assumes a Segmentation descriptor. The callers in this class reach this method only
     * after that descriptor has been seen for the same splice and tag.
     */
    private fun createEventData(splice: SpliceInfoSection, tag: String, isInAdBreak: Boolean = false): ScteEvent {
        // Uses the descriptor chosen by id, the same one selected in process.
        val segment = ScteIdParser.getCorrectDescriptor(splice,
            ScteIdParser.findTagProperty(tag, ScteIdParser.TYPE_REGEX)) as SpliceDescriptor.Segmentation
        val upidInfo = ScteIdParser.extractUpidData(segment)
        val assetId = upidInfo?.assetId
        // When the UPID data carries no caid, it falls back to a caid read from the tag text and
        // then decoded.
        val caid = upidInfo?.caid ?: ScteIdParser.extractCaid(tag)?.let { ScteIdParser.decodeCaid(it) }

        // Types and Signal IDs
        val segmentationTypeId = segment.segmentationType?.id
        val scteIdProperty = ScteIdParser.findTagProperty(tag, ScteIdParser.ID_REGEX)

        // Duration
        val durationSeconds = segment.duration?.toFloat()?.div(SCTE35.ClockFrequency)

        return ScteEvent(
            currentTime,
            isInAdBreak,
            assetId,
            caid,
            durationSeconds,
            scteIdProperty,
            splice,
            segmentationTypeId
        )
    }

    /**
     * Reads the store on every access, so each event carries the time at the moment it is built.
     * Null player time gives null.
     */
    private val currentTime: Float?
        get() {
            val timeInfo = store.getOnce(PlayerState::contentPlayerInfo) as ExoPlayerTimeInfo
            return timeInfo.time?.let { TimeUtils.millisToSecondsAsFloat(it) }
        }

    /**
     * The store receives the action before listeners receive the outbound event.
     */
    private fun dispatchSpliceEvents(splice: SpliceInfoSection) {
        store.dispatch(SCTEMessageStartedAction(splice))
        store.dispatchOutboundEvent(SCTEMessageStartedEvent(splice))
    }
}
