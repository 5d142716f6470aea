/*
 * Holds the parsed fields of a splice info section. The constructor checks only the table id.
 * Every other property starts at zero, false or an empty list, and only code in the same module
 * can assign it afterwards. spliceDescriptors is filled in place because the list reference itself
 * is fixed.
 */
package com.sky.core.player.sdk.addon.scte35Parser.data

class SpliceInfoSection(tableId: Byte) {
    internal var sectionSyntaxIndicator = false
    internal var privateIndicator = false
    internal var sectionLength = 0
    internal var protocolVersion: Byte = 0
    internal var encryptedPacket = false
    internal var encryptionAlgorithm: Byte = 0
    internal var ptsAdjustment: Long = 0
    internal var cwIndex: Byte = 0
    internal var tier = 0
    internal var spliceCommandLength = 0
    internal var spliceCommandType: Byte = 0
    internal var spliceDescriptorLoopLength = 0
    internal val spliceDescriptors = mutableListOf<SpliceDescriptor>()
    internal var crc32 = 0

    override fun toString(): String {
        return "SpliceInfoSection{" +
            "sectionSyntaxIndicator=" + sectionSyntaxIndicator +
            ", privateIndicator=" + privateIndicator +
            ", sectionLength=" + sectionLength +
            ", protocolVersion=" + protocolVersion +
            ", encryptedPacket=" + encryptedPacket +
            ", encryptionAlgorithm=" + encryptionAlgorithm +
            ", ptsAdjustment=" + ptsAdjustment +
            ", cwIndex=" + cwIndex +
            ", tier=" + tier +
            ", spliceCommandLength=" + spliceCommandLength +
            "\n, spliceCommandType=" + spliceCommandType +
            ", spliceDescriptorLoopLength=" + spliceDescriptorLoopLength +
            ", spliceDescriptors=" + spliceDescriptors +
            ", crc32=" + crc32 +
            '}'
    }

    companion object {
        /**
         * 0xFC is above Byte.MAX_VALUE, so toByte is needed and the constant holds -4.
         */
        private const val SPLICE_INFO_SECTION_VALUE: Byte = 0xFC.toByte()
    }

    init {
        // Any other tableId throws IllegalArgumentException; the message prints the byte as
        // signed, so a high value shows as negative.
        require(tableId == SPLICE_INFO_SECTION_VALUE) {
            "Splice info section did not equal 0xFC.  Input value was $tableId"
        }
    }
}
