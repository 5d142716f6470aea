/*
 * The splice descriptors of a splice info section. Segmentation carries the fields the ad
 * insertion code reads; descriptors with other tags keep their raw bytes.
 */
package com.solroria.scte35

sealed class SpliceDescriptor(val tag: Int, val identifier: Long) {

    class Avail(identifier: Long, val providerAvailId: Long) : SpliceDescriptor(0x00, identifier)

    class DTMF(identifier: Long, val preroll: Int, val chars: String) : SpliceDescriptor(0x01, identifier)

    class Segmentation(
        identifier: Long,
        val eventId: Long,
        val cancelIndicator: Boolean,
        /** Segmentation duration in 90 kHz ticks, or null when absent. */
        val duration: Long?,
        /** The raw segmentation_upid_type. */
        val upidType: Int?,
        /** The UPIDs; a MID upid holds several, other types one (none when the length is 0). */
        val upid: Array<UPID>?,
        /** Null when the id is not a known segmentation type; see segmentationTypeId. */
        val segmentationType: SegmentationType?,
        val segmentationTypeId: Int?,
        val segmentNum: Int,
        val segmentsExpected: Int
    ) : SpliceDescriptor(0x02, identifier)

    class Time(identifier: Long, val taiSeconds: Long, val taiNs: Long, val utcOffset: Int) :
        SpliceDescriptor(0x03, identifier)

    class Other(tag: Int, identifier: Long, val bytes: ByteArray) : SpliceDescriptor(tag, identifier)
}
