/*
 * segmentation_type_id values of the segmentation descriptor. fromId gives null for ids this list
 * does not name.
 */
package com.solroria.scte35

/**
 * id is the segmentation_type_id byte. The ids are not contiguous, so unlike UPID.Type an entry's
 * ordinal is not its code.
 */
enum class SegmentationType(val id: Int) {
    NotIndicated(0x00),
    ContentIdentification(0x01),
    ProgramStart(0x10),
    ProgramEnd(0x11),
    ProgramEarlyTermination(0x12),
    ProgramBreakaway(0x13),
    ProgramResumption(0x14),
    ProgramRunoverPlanned(0x15),
    ProgramRunoverUnplanned(0x16),
    ProgramOverlapStart(0x17),
    ProgramBlackoutOverride(0x18),
    ProgramStartInProgress(0x19),
    ChapterStart(0x20),
    ChapterEnd(0x21),
    BreakStart(0x22),
    BreakEnd(0x23),
    OpeningCreditStart(0x24),
    OpeningCreditEnd(0x25),
    ClosingCreditStart(0x26),
    ClosingCreditEnd(0x27),
    ProviderAdvertisementStart(0x30),
    ProviderAdvertisementEnd(0x31),
    DistributorAdvertisementStart(0x32),
    DistributorAdvertisementEnd(0x33),
    ProviderPlacementOpportunityStart(0x34),
    ProviderPlacementOpportunityEnd(0x35),
    DistributorPlacementOpportunityStart(0x36),
    DistributorPlacementOpportunityEnd(0x37),
    ProviderOverlayPlacementOpportunityStart(0x38),
    ProviderOverlayPlacementOpportunityEnd(0x39),
    DistributorOverlayPlacementOpportunityStart(0x3A),
    DistributorOverlayPlacementOpportunityEnd(0x3B),
    UnscheduledEventStart(0x40),
    UnscheduledEventEnd(0x41),
    NetworkStart(0x50),
    NetworkEnd(0x51);

    companion object {
        /**
         * Scans all 36 entries linearly, and values() allocates a new array on each call. Example:
         * 0x34 gives ProviderPlacementOpportunityStart, while 0x42 gives null.
         */
        fun fromId(id: Int): SegmentationType? = values().firstOrNull { it.id == id }
    }
}
