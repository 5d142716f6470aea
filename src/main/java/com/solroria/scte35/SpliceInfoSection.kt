/*
 * Returns the section's first descriptor, or null when the descriptors are null or empty.
 */
package com.solroria.scte35

/**
 * A decoded splice_info_section: header fields, the splice command and the descriptor loop.
 */
class SpliceInfoSection(
    val tableId: Int,
    val protocolVersion: Int,
    val encryptedPacket: Boolean,
    val encryptionAlgorithm: Int,
    /** PTS adjustment in 90 kHz ticks. */
    val ptsAdjustment: Long,
    val cwIndex: Int,
    val tier: Int,
    val spliceCommand: SpliceCommand,
    val descriptors: List<SpliceDescriptor>?,
    val crc32: Long
) {
    override fun toString(): String =
        "SpliceInfoSection(ptsAdjustment=$ptsAdjustment, tier=$tier, spliceCommand=$spliceCommand, descriptors=$descriptors)"
}

fun SpliceInfoSection.firstDescriptor(): SpliceDescriptor? {
    val list = this.descriptors
    return if (list != null && list.size > 0) list[0] else null
}
