/*
 * Selects data from parsed SCTE-35 messages: which segmentation descriptor stands for a break or a
 * placement opportunity, the first UPID with a signal id, and a time signal's splice time with its
 * PTS adjustment.
 */
package com.sky.core.player.sdk.addon.scte35Parser

import com.sky.core.player.sdk.addon.scte35Parser.data.SegmentationDescriptor
import com.sky.core.player.sdk.addon.scte35Parser.data.SegmentationTypeId
import com.sky.core.player.sdk.addon.scte35Parser.data.SegmentationUpid
import com.sky.core.player.sdk.addon.scte35Parser.data.Scte35Message
import com.sky.core.player.sdk.addon.scte35Parser.data.SpliceDescriptor
import com.sky.core.player.sdk.addon.scte35Parser.data.TimeSignalMessage

// First UPID that carries a non-empty signal id.
fun List<SegmentationUpid>.getFirstSignalId(): SegmentationUpid? {
    return firstOrNull { upid -> upid.signalId.isNotEmpty() }
}

internal fun List<SpliceDescriptor>.primaryBreakDescriptor(
    allowedSegmentationTypeIds: List<SegmentationTypeId>,
): SegmentationDescriptor? {
    // Only segmentation descriptors with one of these UPID types are candidates;
    // placementOpportunityStartDescriptor applies no such filter.
    val allowedUpidTypes = listOf<Byte>(0x01, 0x08, 0x0A, 0x0C, 0x0E, 0x09)
    var allowedTypeIdDescriptor: SegmentationDescriptor? = null
    forEach { descriptor ->
        if ((descriptor is SegmentationDescriptor) && (descriptor.segmentationUpidType in allowedUpidTypes)) {
            val segmentationTypeId = descriptor.segmentationTypeId
            // Content identification wins even over an earlier allowed match: for [BREAK_START,
            // CONTENT_IDENTIFICATION] with BREAK_START allowed, the second descriptor is returned.
            if (segmentationTypeId == SegmentationTypeId.CONTENT_IDENTIFICATION.id()) {
                return descriptor
            } else if ((allowedTypeIdDescriptor == null) && (allowedSegmentationTypeIds.contains(
                    SegmentationTypeId.valueOfId(
                        segmentationTypeId
                    )
                ))
            ) {
                // Only the first allowed match is kept, and ids with no enum constant map to null
                // and never match.
                allowedTypeIdDescriptor = descriptor
                return@forEach
            }
        }
    }
    return allowedTypeIdDescriptor
}

internal fun List<SpliceDescriptor>.placementOpportunityStartDescriptor(
    allowedSegmentationTypeIds: List<SegmentationTypeId>,
): SegmentationDescriptor? {
    return firstOrNull { descriptor ->
        (descriptor is SegmentationDescriptor) && (allowedSegmentationTypeIds.contains(
            SegmentationTypeId.valueOfId(
                descriptor.segmentationTypeId,
            ),
        ))
    } as? SegmentationDescriptor
}

/**
 * Null for any other message type; either element of the pair is null when its source is missing.
 */
fun Scte35Message.getSpliceTimeAndAdjustment(): Pair<Long?, Long?>? = when (this) {
    is TimeSignalMessage -> Pair(
        this.spliceTime?.ptsTime?.time,
        this.spliceInfo?.ptsAdjustment,
    )

    else -> null
}
