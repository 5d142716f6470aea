/*
 * Gives package-level access to DASH manifest objects: getters for segment and timeline fields,
 * setters that write through reflection, and copy or mutate helpers that rebuild templates,
 * segment lists, periods and manifests with chosen fields replaced. Fields that cannot be reached
 * directly use java.lang.reflect.Field handles, resolved once when the top-level properties
 * initialize. The copy helpers pass every other field of the source unchanged to
 * RepresentationHelper factories. A caller can therefore swap a timeline and keep timescale, start
 * number and templates. Setters change the existing object in place, whereas copy and mutate
 * return new instances.
 */
package androidx.media3.exoplayer.dash.manifest

import android.annotation.SuppressLint
import java.lang.reflect.Field

// Reflective handles for fields that are not readable or not writable from here.
private val segmentBaseField: Field =
    Representation.MultiSegmentRepresentation::class.java.getDeclaredField("segmentBase").apply {
        // getDeclaredField throws NoSuchFieldException during initialization if the named field is
        // absent. Setting isAccessible lets get and set work regardless of the field's visibility.
        isAccessible = true
    }

private val timeShiftBufferDepthUsField: Field =
    SegmentBase.MultiSegmentBase::class.java.getDeclaredField("timeShiftBufferDepthUs").apply {
        isAccessible = true
    }

private val periodStartUnixTimeUsField: Field =
    SegmentBase.MultiSegmentBase::class.java.getDeclaredField("periodStartUnixTimeUs").apply {
        isAccessible = true
    }

private val availabilityTimeOffsetUsField: Field =
    SegmentBase.MultiSegmentBase::class.java.getDeclaredField("availabilityTimeOffsetUs").apply {
        isAccessible = true
    }

private val segmentTimelineField: Field =
    SegmentBase.MultiSegmentBase::class.java.getDeclaredField("segmentTimeline").apply {
        isAccessible = true
    }

private val startNumberField: Field =
    SegmentBase.MultiSegmentBase::class.java.getDeclaredField("startNumber").apply {
        isAccessible = true
    }

fun SegmentBase.initialization(): RangedUri? = initialization

fun SegmentBase.timescale(): Long = timescale

fun SegmentBase.presentationTimeOffset(): Long = presentationTimeOffset

/**
 * Field.get returns the primitive long boxed as a Long, and the cast unboxes it.
 */
fun SegmentBase.MultiSegmentBase.timeShiftBufferDepthUs(): Long =
    timeShiftBufferDepthUsField.get(this) as Long

fun SegmentBase.MultiSegmentBase.periodStartUnixTimeUs(): Long =
    periodStartUnixTimeUsField.get(this) as Long

fun SegmentBase.MultiSegmentBase.availabilityTimeOffsetUs(): Long =
    availabilityTimeOffsetUsField.get(this) as Long

fun SegmentBase.MultiSegmentBase.duration(): Long = duration

fun SegmentBase.MultiSegmentBase.startNumber(): Long = startNumber

/**
 * Writes into this very instance through reflection, so every reference to the same object sees
 * the new start number.
 */
fun SegmentBase.MultiSegmentBase.setStartNumber(startNumber: Long) {
    startNumberField.set(this, startNumber)
}

fun SegmentBase.MultiSegmentBase.segmentTimeline(): List<SegmentBase.SegmentTimelineElement>? = segmentTimeline

/**
 * Stores the given list reference in place; the list is not copied, so later changes to it show
 * through.
 */
fun SegmentBase.MultiSegmentBase.setSegmentTimeline(segmentTimeline: List<SegmentBase.SegmentTimelineElement>) {
    segmentTimelineField.set(this, segmentTimeline)
}

@SuppressLint("VisibleForTests")
fun Representation.MultiSegmentRepresentation.segmentBase(): SegmentBase.MultiSegmentBase = segmentBase

fun SegmentBase.SegmentTemplate.initializationTemplate(): UrlTemplate? = initializationTemplate

fun SegmentBase.SegmentTemplate.mediaTemplate(): UrlTemplate? = mediaTemplate

/**
 * Rebuilds the template with only the timeline optionally replaced. Omitting the argument
 * reproduces the source timeline.
 */
@SuppressLint("VisibleForTests")
fun SegmentBase.SegmentTemplate.copy(
    timeline: List<SegmentBase.SegmentTimelineElement>? = this.segmentTimeline
): SegmentBase.SegmentTemplate {
    // presentationTimeOffset, timeShiftBufferDepthUs and periodStartUnixTimeUs go through the
    // extension functions above; the last two are read through the reflective fields.
    return RepresentationHelper.newSegmentTemplate(
        /* initialization = */ this.initialization,
        /* timescale = */ this.timescale,
        /* presentationTimeOffset = */ this.presentationTimeOffset(),
        /* startNumber = */ this.startNumber,
        /* endNumber = */ this.endNumber,
        /* duration = */ this.duration,
        /* timeline = */ timeline,
        /* availabilityTimeOffsetUs = */ this.availabilityTimeOffsetUs,
        /* initializationTemplate = */ this.initializationTemplate,
        /* mediaTemplate = */ this.mediaTemplate,
        /* timeShiftBufferDepthUs = */ this.timeShiftBufferDepthUs(),
        /* periodStartUnixTimeUs = */ this.periodStartUnixTimeUs(),
    )
}

fun SegmentBase.SegmentList.mediaSegments(): List<RangedUri>? = mediaSegments

/**
 * Takes the timeline as a required argument and reads every other field through the getter
 * extensions.
 */
fun SegmentBase.SegmentList.copy(timeline: List<SegmentBase.SegmentTimelineElement>?): SegmentBase.SegmentList {
    return RepresentationHelper.newSegmentList(
        /* initialization = */ this.initialization(),
        /* timescale = */ this.timescale(),
        /* presentationTimeOffset = */ this.presentationTimeOffset(),
        /* startNumber = */ this.startNumber(),
        /* duration = */ this.duration,
        /* timeline = */ timeline,
        /* availabilityTimeOffsetUs = */ this.availabilityTimeOffsetUs(),
        /* segments = */ this.mediaSegments(),
        /* timeShiftBufferDepthUs = */ this.timeShiftBufferDepthUs(),
        /* periodStartUnixTimeUs = */ this.periodStartUnixTimeUs(),
    )
}

/**
 * Named arguments replace any of initialization, timeline or media segments, and the rest comes
 * from this list. For example, copy(mediaSegments = emptyList()) keeps the original initialization
 * and timeline.
 */
@SuppressLint("VisibleForTests")
fun SegmentBase.SegmentList.copy(
    initialization: RangedUri? = this.initialization,
    timeline: List<SegmentBase.SegmentTimelineElement>? = this.segmentTimeline,
    mediaSegments: List<RangedUri>? = this.mediaSegments
): SegmentBase.SegmentList {
    return RepresentationHelper.newSegmentList(
        /* initialization = */ initialization,
        /* timescale = */ this.timescale,
        /* presentationTimeOffset = */ this.presentationTimeOffset(),
        /* startNumber = */ this.startNumber,
        /* duration = */ this.duration,
        /* timeline = */ timeline,
        /* availabilityTimeOffsetUs = */ this.availabilityTimeOffsetUs,
        /* segments = */ mediaSegments,
        /* timeShiftBufferDepthUs = */ this.timeShiftBufferDepthUs(),
        /* periodStartUnixTimeUs = */ this.periodStartUnixTimeUs(),
    )
}

fun SegmentBase.SegmentTimelineElement.startTime(): Long = startTime

fun SegmentBase.SegmentTimelineElement.duration(): Long = duration

/**
 * Converts timescale units to milliseconds, and toLong truncates the result. For example,
 * startTime 90000 at timescale 90000 gives 90000 / 90000 * 1000 = 1000 ms.
 */
fun SegmentBase.SegmentTimelineElement.startTimeMs(segmentBase: SegmentBase.MultiSegmentBase): Long =
    (startTime.toDouble() / segmentBase.timescale * 1000L).toLong()

/**
 * Uses the same conversion for duration: 2000 units at timescale 1000 gives 2000 ms.
 */
fun SegmentBase.SegmentTimelineElement.durationMs(segmentBase: SegmentBase.MultiSegmentBase): Long =
    (duration.toFloat() / segmentBase.timescale * 1000L).toLong()

/**
 * Unlike segmentBase(), this reads the field reflectively and returns it typed as the general
 * SegmentBase.
 */
fun Representation.MultiSegmentRepresentation.getSegmentBase(): SegmentBase =
    segmentBaseField.get(this) as SegmentBase

/**
 * Builds a new Period that keeps this id. Any argument left out is taken from this period, and the
 * lists are passed by reference.
 */
fun Period.mutate(
    startMs: Long = this.startMs,
    adaptationSets: List<AdaptationSet> = this.adaptationSets,
    eventStreams: List<EventStream> = this.eventStreams,
): Period = Period(this.id, startMs, adaptationSets, eventStreams)

/**
 * periods has no default, so every call must supply the period list. programInformation,
 * utcTiming, serviceDescription and location are always carried over from this manifest.
 */
fun DashManifest.mutate(
    availabilityStartTimeMs: Long = this.availabilityStartTimeMs,
    durationMs: Long = this.durationMs,
    minBufferTimeMs: Long = this.minBufferTimeMs,
    dynamic: Boolean = this.dynamic,
    minUpdatePeriodMs: Long = this.minUpdatePeriodMs,
    timeShiftBufferDepthMs: Long = this.timeShiftBufferDepthMs,
    suggestedPresentationDelayMs: Long = this.suggestedPresentationDelayMs,
    publishTimeMs: Long = this.publishTimeMs,
    periods: List<Period>,
): DashManifest = DashManifest(
    availabilityStartTimeMs,
    durationMs,
    minBufferTimeMs,
    dynamic,
    minUpdatePeriodMs,
    timeShiftBufferDepthMs,
    suggestedPresentationDelayMs,
    publishTimeMs,
    this.programInformation,
    this.utcTiming,
    this.serviceDescription,
    this.location,
    periods
)
