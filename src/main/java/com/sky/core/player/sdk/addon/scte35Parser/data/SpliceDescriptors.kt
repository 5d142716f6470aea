/*
 * The splice descriptors an SCTE-35 message may carry: avail, DTMF and segmentation (with its
 * components and UPIDs).
 */
package com.sky.core.player.sdk.addon.scte35Parser.data

import com.sky.core.player.addon.common.scte35Parser.data.SCTE35AdvertData

abstract class SpliceDescriptor {
    var spliceDescriptorTag: Byte = 0
    var descriptorLength: Byte = 0
    var identifier: Int = 0
}

class AvailDescriptor : SpliceDescriptor() {
    var providerAvailId: Int = 0
}

class DtmfDescriptor : SpliceDescriptor() {
    var preroll: Byte = 0
    var dtmfCount: Byte = 0
    var dtmfBytes: ByteArray = ByteArray(0)
}

class Component {
    var tag: Byte = 0
    var ptsOffset: Long = 0
}

class SegmentationUpid {
    var segmentationUpidType: Byte = 0
    var length: Byte = 0
    var signalId: String = ""
    var scte35AdvertData: SCTE35AdvertData? = null
}

class SegmentationDescriptor : SpliceDescriptor() {
    var segmentationEventId: Int = 0
    var segmentationEventCancelIndicator: Boolean = false
    var programSegmentationFlag: Boolean = false
    var segmentationDurationFlag: Boolean = false
    var deliveryNotRestrictedFlag: Boolean = false
    var webDeliveryAllowedFlag: Boolean = false
    var noRegionalBlackoutFlag: Boolean = false
    var archiveAllowedFlag: Boolean = false
    var deviceRestrictions: Byte = 0
    var componentCount: Byte = 0
    val components: MutableList<Component> = mutableListOf()

    /** In 90 kHz ticks. */
    var segmentationDuration: Long = 0
    var segmentationUpidType: Byte = 0
    var segmentationUpidLength: Byte = 0
    val segmentationUpids: MutableList<SegmentationUpid> = mutableListOf()
    var segmentationTypeId: Byte = 0
    var segmentNum: Byte = 0
    var segmentsExpected: Byte = 0
    var subSegmentNum: Byte = 0
    var subSegmentsExpected: Byte = 0

    val segmentationDurationInMillis: Long
        get() = segmentationDuration / MpegTime.TICKS_PER_MILLISECOND

    companion object {
        /** Format identifier (MPU UPID) of the program ids whose 16 bytes are shown as a UUID. */
        const val FORMAT_IDENTIFIER_VMNU = "VMNU"

        /**
         * Format identifier (MPU UPID) of the broadcaster's JSON ad data. Its registered value is
         * not part of this code base; while it is null such UPIDs are skipped like any other
         * private one.
         */
        val FORMAT_IDENTIFIER_NBCU: String? = null
    }
}
