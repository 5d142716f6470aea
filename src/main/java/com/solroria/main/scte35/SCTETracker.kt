/*
 * Turns SCTE-35 tags from the manifest into player events, driven by app-state updates from the
 * store. newState hands each new splice list to updateSplices, which merges it into allMessages
 * and refills the pendingMessages queue. It also hands each playhead time to checkForScteEvent,
 * which processes the head of the queue once the playhead comes within 500 ms of it. A
 * program-start event is built once, from the first splice list, and posted before the first
 * processed message. Each processed message is decoded, classified by segmentation type, and sent
 * both to the store and to the OutboundBus.
 */
package com.solroria.main.scte35

import com.solroria.common.json.JsonConverter
import com.solroria.common.time.MilliSeconds
import com.solroria.common.time.ReTime
import com.solroria.hlsparserj.tags.media.Segment
import com.solroria.main.OutboundBus
import com.solroria.main.events.PlayerWarningEvent
import com.solroria.main.events.SCTEMessageStartedEvent
import com.solroria.main.events.ScteBreakStartEvent
import com.solroria.adinsertion.exoplayer.model.ScteEvent
import com.solroria.main.events.ScteProgramStartEvent
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.SCTEMessageStartedAction
import com.solroria.main.redux.state.AppState
import com.solroria.scte35.Decoder
import com.solroria.scte35.SCTE35
import com.solroria.scte35.SegmentationType
import com.solroria.scte35.SpliceDescriptor
import com.solroria.scte35.SpliceInfoSection
import com.solroria.scte35.firstDescriptor

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.rekotlin.StoreSubscriber

import timber.log.Timber

/**
 * Construction subscribes the instance to the store, so dispose must be called to unsubscribe it
 * and to cancel the IO coroutines it launched.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
class SCTETracker(private val jsonConverter : JsonConverter) : StoreSubscriber<AppState> {
    /**
     * Tags with equal start times compare as equal under this comparator, so a sorted set built
     * with it keeps only one of them.
     */
    private val compareByStartTime = compareBy<ScteTagInfo> { it.startTime }
    /**
     * Holds every future tag seen so far, in insertion order, and only ever grows; pendingMessages
     * is rebuilt from it.
     */
    private val allMessages: MutableSet<ScteTagInfo> = LinkedHashSet()
    /**
     * Tags still waiting for the playhead; checkForScteEvent reads the head and process consumes
     * it.
     */
    private val pendingMessages: Queue<ScteTagInfo> = ConcurrentLinkedQueue()
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val stateMutex = Mutex()
    private var currentSegment : Segment? = null
    private var programStartEvent : ScteProgramStartEvent? = null
    /**
     * Set only when checkProgramStart finds a ProgramStart tag; it is read only after
     * programStartEvent has been built, which needs that tag.
     */
    private lateinit var programStartMessage: ScteTagInfo
    /**
     * Keeps the program-start event to one post, and stops process from posting a ProgramStart tag
     * again once that event has gone out.
     */
    private var programStartSent = false
    /**
     * Ensures checkProgramStart runs only for the first splice list received.
     */
    private var startChecked = false

    /**
     * The last splice list taken from state, used so that an unchanged list is not reprocessed.
     */
    internal var incomingSpliceList: List<ScteTagInfo> = listOf()
    internal var currentTime: ReTime = ReTime.ZERO_TIME

    init {
        ReStore.getStore().subscribe(this)
    }

    fun dispose() {
        ReStore.getStore().unsubscribe(this)
        coroutineScope.coroutineContext.cancelChildren()
    }

    /**
     * Past tags are dropped before merging, e.g. with currentTime at 10 s a tag at 8 s is ignored.
     * The queue is rebuilt only when the sorted set differs from allMessages.
     */
    internal suspend fun updateSplices(splices: List<ScteTagInfo>) {
        val messageList = splices.filter { it.startTime >= currentTime }
        val messageSet = messageList.toSortedSet(compareByStartTime)
        if (messageSet != allMessages) {
            allMessages.addAll(messageSet)
            updatePendingMessages(allMessages, currentTime)
        }
        // The program-start scan gets the unfiltered list, so a ProgramStart tag behind the
        // playhead still counts.
        if (!startChecked) { checkProgramStart(splices) }
    }

    /**
     * App state will have incoming ReTime in [currentTime].
     * We need to check if playhead is within +/- 500ms of [pendingMessages] head scte tag.
     * If the first scte tag's start time is before [currentTime] - 500ms, we have skipped over a scte tag so [removeSkippedMessages]
     * If [currentTime] is before [prevTime], the pending messages are rebuilt from [allMessages].
     *
     * @param prevTime - previously stored ReTime
     * @param currentTime - new ReTime from incoming app state
     */
    internal suspend fun checkForScteEvent(prevTime: ReTime, currentTime: ReTime) {
        // Nothing happens before playback time moves past zero or before any tags are known.
        if(currentTime > ReTime.ZERO_TIME && allMessages.size > 0) {
            // A backwards move such as a seek refills the queue from allMessages, so tags after
            // the new playhead can fire again.
            if (currentTime < prevTime) {
                updatePendingMessages(allMessages, currentTime)
            }
            pendingMessages.peek()?.let {
                // Example: playhead 10,000 ms gives the window 9,500..10,500 ms; a head tag at
                // 10,200 ms is processed and one at 9,000 ms counts as skipped.
                val offsetTime = currentTime - MilliSeconds(500L)
                val startTime = offsetTime .. currentTime + MilliSeconds(500L)
                // The head read by peek is checked again in the next line, so after skipped
                // entries are removed the same head value still decides whether to process.
                if (it.startTime < startTime.start) { removeSkippedMessages(startTime.start) }
                // At most one message is processed per time update.
                if (it.startTime in startTime) { process(pendingMessages.poll()) }
            }
        }
    }

    private fun removeSkippedMessages(time : ReTime) {
        pendingMessages.forEach { message ->
            if(message.startTime < time) { pendingMessages.poll() }
        }
    }

    /**
     * Clears the queue first, then re-adds tags at or after time in allMessages' iteration order.
     */
    private fun updatePendingMessages(allMessages : Set<ScteTagInfo>, time : ReTime) {
        pendingMessages.clear()
        allMessages.filter { it.startTime >= time }.forEach {
            pendingMessages.add(it)
        }
    }

    internal suspend fun checkProgramStart(scteTags: List<ScteTagInfo>) {
        startChecked = true
        val playhead = currentTime
        var foundStart = false
        val breakStarts = arrayListOf<ScteTagInfo>()
        val breakEnds = arrayListOf<ScteTagInfo>()
        // Tags with no SCTE-35 data are skipped, which also keeps the !! below from failing.
        scteTags.filter { it.tag.scte35 != null}.forEach {
            // Sort the tags into break starts, break ends and the program start.
            val spliceSec = it.splice
            // The type goes in as a hex string, which ScteIdParser uses to pick the descriptor.
            val type = it.tag.scte35!!.type?.toString(16)
            val descriptor = ScteIdParser.getCorrectDescriptor(spliceSec, type)
            if(descriptor is SpliceDescriptor.Segmentation) {
                // Tags whose segmentation type is null are skipped by returning from the forEach
                // lambda only.
                when (descriptor.segmentationType ?: return@forEach) {
                    SegmentationType.BreakStart -> breakStarts.add(it)
                    SegmentationType.BreakEnd -> breakEnds.add(it)
                    SegmentationType.ProgramStart -> {
                        foundStart = true
                        // If several ProgramStart tags appear, the last one in list order is kept.
                        programStartMessage = it
                    }
                    else -> {}
                }
            }
        }
        if(foundStart) {
            // zip pairs the nth break start with the nth break end and drops any extras, e.g.
            // three starts and two ends give two pairs.
            val breakStartEndPairs = breakStarts.zip(breakEnds)
            findPlayheadInAdBreak(breakStartEndPairs, playhead)
        }
    }

    internal suspend fun findPlayheadInAdBreak(breakStartEndPairs: List<Pair<ScteTagInfo, ScteTagInfo>>, playhead: ReTime) {
        // Determine if our playhead is in a SCTE Ad break
        var inBreak = false
        for (element in breakStartEndPairs) {
            val (breakStart, breakEnd) = element
            // Both ends are inclusive, so a playhead exactly on a break's start or end counts as
            // in the break.
            if ((breakStart.startTime..breakEnd.startTime).contains(playhead)) {
                inBreak = true
                break
            }
        }

        // The event is built from the program start tag found in the first splice list.
        if (::programStartMessage.isInitialized) {
            // Build the program start event, flagged when the playhead is inside a break.
            val spliceSec = programStartMessage.splice
            val tag = programStartMessage.tag
            // No event is stored when createEventData returns null for a missing caid or event id.
            createEventData(spliceSec, tag, inBreak)?.let { data ->
                programStartEvent = ScteProgramStartEvent.create(data)
            }
        }
    }

    internal suspend fun process(scteTagInfo : ScteTagInfo?) {
        // A null argument clears currentSegment, and the method then returns after the
        // program-start check.
        currentSegment = scteTagInfo?.tag
        // Post the pending program start event once, on the first processed message.
        if (!programStartSent && programStartEvent != null) {
            OutboundBus.getOutboundBus().post(programStartEvent!!)
            dispatchSpliceEvents(programStartMessage.splice)
            programStartSent = true
        }

        // Messages without a cue cannot be decoded and produce nothing.
        if(currentSegment == null || currentSegment!!.scte35?.cue == null) return
        val segCue = currentSegment!!.scte35?.cue ?: return
        // The cue is base64 text that is decoded into a splice info section.
        val sis = Decoder.base64Decoder(segCue)
        val spliceSec = sis.spliceInfoSection
        val type = currentSegment!!.scte35?.type?.toString(16)
        val descriptor = ScteIdParser.getCorrectDescriptor(spliceSec, type)
        if(descriptor is SpliceDescriptor.Segmentation) {
            // Break, program-end and chapter types all produce a ScteBreakStartEvent plus the
            // splice dispatch. If createEventData returns null, both are skipped.
            when(descriptor.segmentationType) {
                SegmentationType.BreakStart,
                SegmentationType.BreakEnd,
                SegmentationType.ProgramEnd,
                SegmentationType.ChapterStart,
                SegmentationType.ChapterEnd -> {
                    // Post a break start event for this message.
                    createEventData(spliceSec, currentSegment!!)?.run{ OutboundBus.getOutboundBus().post(ScteBreakStartEvent.create(this))
                        dispatchSpliceEvents(spliceSec)
                    }
                }
                // This branch runs only if the program-start event was never sent, and then posts
                // a ScteBreakStartEvent rather than a program-start event.
                SegmentationType.ProgramStart -> {
                    // Only post here if the program start event hasn't been sent already.
                    if (!programStartSent) {
                        createEventData(spliceSec, currentSegment!!)?.run{ OutboundBus.getOutboundBus().post(ScteBreakStartEvent.create(this))
                            dispatchSpliceEvents(spliceSec)
                        }
                    }
                }
                // These types only notify through dispatchSpliceEvents, without a break event.
                SegmentationType.ContentIdentification,
                SegmentationType.ProgramBreakaway,
                SegmentationType.OpeningCreditStart,
                SegmentationType.OpeningCreditEnd,
                SegmentationType.ClosingCreditStart,
                SegmentationType.ClosingCreditEnd,
                SegmentationType.ProviderAdvertisementStart,
                SegmentationType.ProviderAdvertisementEnd,
                SegmentationType.DistributorAdvertisementStart,
                SegmentationType.DistributorAdvertisementEnd,
                SegmentationType.ProviderPlacementOpportunityStart,
                SegmentationType.ProviderPlacementOpportunityEnd,
                SegmentationType.DistributorPlacementOpportunityStart,
                SegmentationType.DistributorPlacementOpportunityEnd,
                SegmentationType.NetworkStart,
                SegmentationType.NetworkEnd -> { dispatchSpliceEvents(spliceSec) }
                else -> {
                    // Segmentation types not listed above become a logged warning and a
                    // PlayerWarningEvent.
                    val msg = "Received out-of-spec segmentation: ${descriptor.segmentationType?.name}."
                    Timber.w(msg)
                    OutboundBus.getOutboundBus().post(PlayerWarningEvent(msg))
                }
            }
        } else {
            // Non-segmentation descriptors, or none at all, are reported with their class name, or
            // null.
            val msg = "Received out-of-spec splice descriptor: ${descriptor?.let { it::class.java.name } ?: null}."
            Timber.w(msg)
            OutboundBus.getOutboundBus().post(PlayerWarningEvent(msg))
        }
    }

    /**
     * Returns null unless both the caid from the UPID data and the segment's SCTE-35 id are
     * present.
     */
    internal suspend fun createEventData(splice : SpliceInfoSection, segment: Segment, isInAdBreak : Boolean = false) : ScteEvent? {
        // The descriptor is chosen from the segment's SCTE-35 type, as in process; if it is not a
        // segmentation descriptor, no event data is returned.
        val descriptor = ScteIdParser.getCorrectDescriptor(splice, segment.scte35?.type?.toString(16)) as? SpliceDescriptor.Segmentation ?: return null
        val upidData = ScteIdParser.extractUpidData(descriptor, jsonConverter)
        val assetId = upidData?.assetId
        val segTypeId = descriptor.segmentationType?.id
        val duration = descriptor.duration
        // Ticks are divided by the SCTE-35 clock frequency, e.g. 2,700,000 ticks at 90 kHz give
        // 30; a null duration gives null.
        val durationKSecs = duration?.toFloat()?.div(SCTE35.ClockFrequency)
        val caid = upidData?.caid
        val eventId = segment.scte35?.id
        return if (caid != null && eventId != null) {
            ScteEvent(
                0f,
                isInAdBreak,
                assetId,
                caid,
                durationKSecs,
                eventId,
                splice,
                segTypeId
            )
        } else {
            null
        }
    }

    /**
     * Each splice goes both to the store on the main dispatcher and to outbound listeners.
     */
    private fun dispatchSpliceEvents(splice : SpliceInfoSection) {
        ReStore.dispatchMain(SCTEMessageStartedAction(splice))
        OutboundBus.getOutboundBus().post(SCTEMessageStartedEvent(splice))
    }

    override fun newState(state: AppState) {
        state.manifestState?.splices?.let { splices ->
                coroutineScope.launch {
                    stateMutex.withLock {
                    // Running the comparison inside the coroutine means an unchanged splice list
                    // is skipped without merging.
                    if (splices != incomingSpliceList) {
                        incomingSpliceList = splices
                        updateSplices(splices)
                    }
                    }
                }
        }

        // Listen to new time updates from playerState and store the incoming ReTime in [currentTime]
        // Then send the currentTime and newTime ReTime to [checkForScteEvent] to determine if playhead is within range
        // of the next msg's start time.
        // If in range, poll the next scte msg and process it.
        // If not in range, continue.
        state.playerState?.currentTime?.let {
            // The field is assigned synchronously, before the coroutine starts, so anything
            // launched afterwards reads this playhead.
            val oldTime = currentTime
            currentTime = it
            coroutineScope.launch {
                stateMutex.withLock {
                val newTime = it
                // oldTime holds the value from before this update.
                checkForScteEvent(oldTime, newTime)
                currentTime = newTime
                }
            }
        }
    }
}
