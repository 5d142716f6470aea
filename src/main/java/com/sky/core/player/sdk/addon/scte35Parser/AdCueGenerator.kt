/*
 * Turns a base64 SCTE-35 cue with its timestamp into an AdCue, or null when the message lacks the
 * descriptors and UPIDs an ad cue needs. The bytes are read in one pass through a single
 * BitField.Parser cursor: first the splice_info_section header, then the splice command picked by
 * its type byte, then the splice descriptor loop, then the CRC field. Each helper advances that
 * shared cursor by exactly the bits of its field layout, so the call order is the wire order.
 * Descriptor and UPID helpers also return how many bytes they consumed, which the enclosing loops
 * use to stop at the declared lengths. After parsing, generateAdCue picks the relevant
 * segmentation descriptors and copies their fields and the first UPID signal id into the result.
 */
package com.sky.core.player.sdk.addon.scte35Parser

import com.sky.core.player.addon.common.internal.util.NativeLogger
import com.sky.core.player.addon.common.scte35Parser.data.AdCue
import com.sky.core.player.addon.common.scte35Parser.data.SCTE35AdvertData
import com.sky.core.player.addon.common.util.ResourcePool
import com.sky.core.player.sdk.addon.scte35Parser.data.AbstractScte35Message
import com.sky.core.player.sdk.addon.scte35Parser.data.AvailDescriptor
import com.sky.core.player.sdk.addon.scte35Parser.data.BitField
import com.sky.core.player.sdk.addon.scte35Parser.data.Component
import com.sky.core.player.sdk.addon.scte35Parser.data.DtmfDescriptor
import com.sky.core.player.sdk.addon.scte35Parser.data.MpegTime
import com.sky.core.player.sdk.addon.scte35Parser.data.SegmentationDescriptor
import com.sky.core.player.sdk.addon.scte35Parser.data.SegmentationTypeId
import com.sky.core.player.sdk.addon.scte35Parser.data.SegmentationUpid
import com.sky.core.player.sdk.addon.scte35Parser.data.SpliceInfoSection
import com.sky.core.player.sdk.addon.scte35Parser.data.SpliceInsert
import com.sky.core.player.sdk.addon.scte35Parser.data.SpliceInsertMessage
import com.sky.core.player.sdk.addon.scte35Parser.data.SpliceNullMessage
import com.sky.core.player.sdk.addon.scte35Parser.data.SpliceTime
import com.sky.core.player.sdk.addon.scte35Parser.data.TimeSignalMessage
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Holds no per-cue state; every generateAdCue call builds its own parser, so parsing state never
 * carries over from one cue to the next.
 */
class AdCueGenerator {

    private val decoder = Base64DecoderImpl()

    private val logger = NativeLogger("AdCueGenerator")

    /**
     * scteCue pairs the cue's placement time (first) with the base64 SCTE-35 payload (second).
     * Parse failures come out as Scte35ParseException. A well-formed message still gives null when
     * the splice info, the descriptor list, either chosen segmentation descriptor, its UPID list
     * or a first signal id is missing.
     */
    fun generateAdCue(
        scteCue: Pair<Number, String>,
        allowedSegmentationTypeIds: List<SegmentationTypeId>,
    ): AdCue? {
        val bitString = scteCue.second
        // Base64 decoding happens here, before the try block, so its errors reach the caller
        // without being wrapped in Scte35ParseException.
        val parser = BitField.valueOfBase64(bitString, decoder).parser()
        // The marker id comes from the hash of the whole pair, so the same payload at two
        // different times usually gets two different ids.
        val markerId = scteCue.hashCode().toLong()
        val cueTime = scteCue.first.toLong()

        val scte35Message = try {
            parseScte35Message(parser)
        } catch (ex: IndexOutOfBoundsException) {
            throw Scte35ParseException("Malformed SCTE-35: Parser ran out of bits while attempting to parse the message.", ex)
        } catch (ex: Exception) {
            throw Scte35ParseException("Malformed SCTE-35: ${ex.message}", ex)
        }

        // Only messages with an unrecognised command type are built without spliceInfo, so those
        // give null here.
        val spliceInfo = scte35Message.spliceInfo ?: return null
        val descriptors = spliceInfo.spliceDescriptors ?: return null

        // Determine break start or placement opportunity start
        val segDesc = descriptors.placementOpportunityStartDescriptor(
            allowedSegmentationTypeIds,
        ) ?: return null

        // The duration, segment number and type id come from the start descriptor, while the UPIDs
        // come from the descriptor chosen below, which may be a different descriptor.
        val durationMillis = segDesc.segmentationDurationInMillis
        val segmentNum = segDesc.segmentNum.toInt()
        val segTypeId = segDesc.segmentationTypeId

        val segDescEnd = descriptors.primaryBreakDescriptor(
            allowedSegmentationTypeIds,
        ) ?: return null

        val upids = segDescEnd.segmentationUpids ?: return null

        val firstSignalId = upids.getFirstSignalId() ?: return null

        val spliceTimeAndAdjustment = scte35Message.getSpliceTimeAndAdjustment()

        return AdCue(
            placementPosition = cueTime,
            duration = durationMillis,
            isWithinBreak = true,
            markerId = markerId,
            cue = bitString,
            segmentationTypeId = segTypeId,
            signalId = firstSignalId.signalId,
            segmentNum = segmentNum,
            isValidSignal = isValidSignal(false, firstSignalId.signalId, segTypeId, allowedSegmentationTypeIds),
            messageType = scte35Message.type,
            spliceTimeAndAdjustment = spliceTimeAndAdjustment,
            scte35AdvertData = firstSignalId.scte35AdvertData,
        )
    }

    private fun isValidSignal(
        isBreakReturn: Boolean,
        rawSignalId: String,
        segmentationTypeId: Byte?,
        allowedSegmentationTypeIds: List<SegmentationTypeId>,
    ): Boolean {
        val hasSignalId = rawSignalId.isNotEmpty()
        // A null type id or an empty signal id makes the signal invalid. An empty signal id is
        // what a zero-length or unrecognised UPID gives.
        return !isBreakReturn && hasSignalId && segmentationTypeId != null &&
            (SegmentationTypeId.valueOfId(segmentationTypeId) in allowedSegmentationTypeIds)
    }

    @Throws(Scte35ParseException::class)
    internal fun parseScte35Message(parser: BitField.Parser): AbstractScte35Message {
        val nextByte = parser.nextByte()
        val spliceInfoSection = SpliceInfoSection(nextByte)

        spliceInfoSection.sectionSyntaxIndicator = parser.nextBoolean()
        spliceInfoSection.privateIndicator = parser.nextBoolean()
        // Two reserved bits sit between the private indicator and the 12-bit section length. They
        // are skipped, not stored.
        parser.nextBits(2)
        spliceInfoSection.sectionLength = parser.nextInt(12)
        spliceInfoSection.protocolVersion = parser.nextByte()
        spliceInfoSection.encryptedPacket = parser.nextBoolean()
        // The 6-bit field is widened through long and int to fit the Byte property.
        spliceInfoSection.encryptionAlgorithm = parser.nextBits(6).longValue().toInt().toByte()
        spliceInfoSection.ptsAdjustment = parser.nextLong(33)
        spliceInfoSection.cwIndex = parser.nextByte()
        spliceInfoSection.tier = parser.nextInt(12)
        spliceInfoSection.spliceCommandLength = parser.nextInt(12)
        spliceInfoSection.spliceCommandType = parser.nextByte()

        // The command is parsed before the descriptor loop because its bytes come first in the
        // stream. Only splice insert (0x05) and time signal (0x06) consume command bytes here.
        val scte35Message: AbstractScte35Message =
            when (spliceInfoSection.spliceCommandType) {
                0x00.toByte() -> {
                    SpliceNullMessage().apply {
                        this.spliceInfo = spliceInfoSection
                    }
                }

                0x04.toByte() -> throw UnsupportedOperationException("splice_schedule command is not currently supported")

                0x05.toByte() -> {
                    SpliceInsertMessage().apply {
                        this.spliceInsert = parseSpliceInsert(parser)
                        this.spliceInfo = spliceInfoSection
                    }
                }

                0x06.toByte() -> {
                    TimeSignalMessage().apply {
                        this.spliceTime = parseSpliceTime(parser)
                        this.spliceInfo = spliceInfoSection
                    }
                }

                0x07.toByte() -> throw UnsupportedOperationException("bandwidth_reservation command is not currently supported")
                else -> SpliceNullMessage()
            }

        // The 16-bit descriptor loop length comes directly after the command bytes. The loop below
        // counts it down by the bytes each descriptor reports.
        spliceInfoSection.spliceDescriptorLoopLength = parser.nextInt(16)
        // Now parse the splice descriptor loop
        var spliceDescriptorLoopLength = spliceInfoSection.spliceDescriptorLoopLength - 1

        // Each pass reads a tag byte, dispatches to the matching parser and subtracts its byte
        // count. The loop ends once the count reaches zero or below, so a count that doesn't line
        // up with descriptor boundaries stops the loop early or late.
        while (spliceDescriptorLoopLength > 0) {
            val spliceDescriptorTag = parser.nextByte()

            // The tag byte is counted separately only for DTMF and segmentation descriptors
            val (spliceDescriptor, bytesParsed) =
                when (spliceDescriptorTag) {
                    0x00.toByte() -> {
                        // The avail descriptor is charged a fixed 10 bytes, since its parser reads
                        // a fixed layout: a length byte and two 32-bit fields.
                        Pair(parseAvailDescriptor(parser, spliceDescriptorTag), 10)
                    }

                    0x01.toByte() -> {
                        parseDtmfDescriptor(parser, spliceDescriptorTag).let { (desc, bp) -> Pair(desc, 1 + bp) }
                    }

                    0x02.toByte() -> {
                        parseSegmentationDescriptor(parser, spliceDescriptorTag).let { (desc, bp) -> Pair(desc, 1 + bp) }
                    }

                    else -> {
                        throw UnsupportedOperationException(
                            "Splice descriptor tag with value $spliceDescriptorTag is not currently supported.",
                        )
                    }
                }

            spliceDescriptorLoopLength -= bytesParsed
            spliceInfoSection.spliceDescriptors.add(spliceDescriptor)
        }

        // The trailing 32-bit CRC is stored as read. This method does not check it against the
        // data.
        spliceInfoSection.crc32 = parser.nextInt(32)
        return scte35Message
    }

    /**
     * Reads a splice_insert command. Which optional parts follow depends on the flags read first,
     * so the flag reads must stay before the conditional blocks.
     */
    private fun parseSpliceInsert(parser: BitField.Parser): SpliceInsert {
        val spliceInsert = SpliceInsert()
        spliceInsert.spliceEventID = parser.nextLong(32)
        spliceInsert.spliceEventCancelIndicator = parser.nextBoolean()
        // Seven reserved bits fill out the byte that starts with the cancel indicator. Four more
        // at the next skip complete the flags byte.
        parser.nextBits(7)
        spliceInsert.outOfNetworkIndicator = parser.nextBoolean()
        spliceInsert.programSpliceFlag = parser.nextBoolean()
        spliceInsert.durationFlag = parser.nextBoolean()
        spliceInsert.spliceImmediateFlag = parser.nextBoolean()
        parser.nextBits(4)

        // A splice time is present only for a program splice that is not immediate. Otherwise
        // spliceInsert.spliceTime keeps whatever SpliceInsert sets up by default.
        if (spliceInsert.programSpliceFlag && !spliceInsert.spliceImmediateFlag) {
            spliceInsert.spliceTime = SpliceTime()
            spliceInsert.spliceTime.timeSpecifiedFlag = parser.nextBoolean()
            if (spliceInsert.spliceTime.timeSpecifiedFlag) {
                // Flag, 6 reserved bits and a 33-bit PTS make 40 bits (5 bytes). Without a time it
                // is the flag plus 7 reserved bits, one byte.
                parser.nextBits(6)
                val pts = parser.nextLong(33)
                spliceInsert.spliceTime.ptsTime = MpegTime(pts)
            } else {
                parser.nextBits(7)
            }
        }

        if (spliceInsert.durationFlag) {
            spliceInsert.breakDuration.autoReturn = parser.nextBoolean()
            if (spliceInsert.breakDuration.autoReturn) {
                logger.debug("SpliceInsert Auto Return")
            }
            // As with the splice time, the 1-bit flag, 6 reserved bits and 33-bit duration
            // together fill 5 bytes.
            parser.nextBits(6)
            val duration = parser.nextLong(33)
            spliceInsert.breakDuration.duration = MpegTime(duration)
        }

        spliceInsert.uniqueProgramID = parser.nextInt(16)
        spliceInsert.availNum = parser.nextByte()
        spliceInsert.availsExpected = parser.nextByte()

        return spliceInsert
    }

    /**
     * Shared layout for a time signal: one byte when no time is given, five bytes when a 33-bit
     * PTS follows.
     */
    private fun parseSpliceTime(parser: BitField.Parser): SpliceTime {
        val spliceTime = SpliceTime()
        spliceTime.timeSpecifiedFlag = parser.nextBoolean()
        if (spliceTime.timeSpecifiedFlag) {
            parser.nextBits(6)
            val ptsTime = parser.nextLong(33)
            spliceTime.ptsTime = MpegTime(ptsTime)
        } else {
            parser.nextBits(7)
        }
        return spliceTime
    }

    /**
     * Reads 9 bytes after the tag: a length byte, then a 32-bit identifier and a 32-bit provider
     * avail id. The descriptor's own length byte is stored but not used to size the read.
     */
    private fun parseAvailDescriptor(
        parser: BitField.Parser,
        tag: Byte,
    ): AvailDescriptor {
        val availDescriptor = AvailDescriptor()
        availDescriptor.spliceDescriptorTag = tag
        availDescriptor.descriptorLength = parser.nextByte()
        availDescriptor.identifier = parser.nextInt(32)
        availDescriptor.providerAvailId = parser.nextInt(32)
        return availDescriptor
    }

    /**
     * The 7 counted bytes are the length byte, the 4-byte identifier, the preroll byte and the
     * byte holding the 3-bit count plus 5 reserved bits. One byte is added per DTMF character, so
     * a count of 3 returns 10. The caller adds 1 for the tag.
     */
    private fun parseDtmfDescriptor(
        parser: BitField.Parser,
        tag: Byte,
    ): Pair<DtmfDescriptor, Int> {
        val dtmfDescriptor = DtmfDescriptor()
        dtmfDescriptor.spliceDescriptorTag = tag
        dtmfDescriptor.descriptorLength = parser.nextByte()
        dtmfDescriptor.identifier = parser.nextInt(32)
        dtmfDescriptor.preroll = parser.nextByte()
        dtmfDescriptor.dtmfCount = parser.nextBits(3).value().toByte()
        parser.nextBits(5)

        val dtmfByteArray = ByteArray(dtmfDescriptor.dtmfCount.toInt())
        var bytesParsed = 7
        for (i in 0 until dtmfDescriptor.dtmfCount.toInt()) {
            dtmfByteArray[i] = parser.nextByte()
            bytesParsed++
        }
        dtmfDescriptor.dtmfBytes = dtmfByteArray
        return Pair(dtmfDescriptor, bytesParsed)
    }

    @Throws(Scte35ParseException::class)
    private fun parseSegmentationDescriptor(
        parser: BitField.Parser,
        tag: Byte,
    ): Pair<SegmentationDescriptor, Int> {
        // The caller only passes tag 0x02, so this check guards direct calls with an unset tag.
        if (tag == 0xFF.toByte()) {
            throw Scte35ParseException("No Tag is set")
        }
        var bytesParsed = 0

        val segmentationDescriptor = SegmentationDescriptor()
        segmentationDescriptor.spliceDescriptorTag = tag
        segmentationDescriptor.descriptorLength = parser.nextByte()
        segmentationDescriptor.identifier = parser.nextInt(32)
        segmentationDescriptor.segmentationEventId = parser.nextInt(32)
        segmentationDescriptor.segmentationEventCancelIndicator = parser.nextBoolean()
        parser.nextBits(7)
        // 10 counts the length byte, the two 32-bit fields and the cancel-indicator byte. This
        // makes bytesParsed - 1 comparable to descriptorLength, which excludes the length byte
        // itself.
        bytesParsed = 10

        if (!segmentationDescriptor.segmentationEventCancelIndicator) {
            segmentationDescriptor.programSegmentationFlag = parser.nextBoolean()
            segmentationDescriptor.segmentationDurationFlag = parser.nextBoolean()
            segmentationDescriptor.deliveryNotRestrictedFlag = parser.nextBoolean()

            // When delivery is restricted, the three flags and the 2-bit restriction fill the rest
            // of the byte. Otherwise five reserved bits do.
            if (!segmentationDescriptor.deliveryNotRestrictedFlag) {
                segmentationDescriptor.webDeliveryAllowedFlag = parser.nextBoolean()
                segmentationDescriptor.noRegionalBlackoutFlag = parser.nextBoolean()
                segmentationDescriptor.archiveAllowedFlag = parser.nextBoolean()
                segmentationDescriptor.deviceRestrictions = parser.nextBits(2).longValue().toInt().toByte()
            } else {
                parser.nextBits(5)
            }

            // The 1 counts the flags byte. Without program segmentation it becomes 2 for the flags
            // byte and the component count, plus 6 per component (tag byte + 7 reserved bits +
            // 33-bit offset). So 2 components give 14.
            bytesParsed += if (!segmentationDescriptor.programSegmentationFlag) {
                segmentationDescriptor.componentCount = parser.nextByte()
                val componentCount = segmentationDescriptor.componentCount
                var componentBytesParsed = 0

                for (i in 0 until componentCount.toInt()) {
                    segmentationDescriptor.components.add(parseComponent(parser))
                    componentBytesParsed += 6
                }
                2 + componentBytesParsed
            } else {
                1
            }

            if (segmentationDescriptor.segmentationDurationFlag) {
                // Seven reserved bits plus the 33-bit duration make the 5 bytes added below.
                parser.nextBits(7)
                segmentationDescriptor.segmentationDuration = parser.nextLong(33)
                bytesParsed += 5
            }

            segmentationDescriptor.segmentationUpidType = parser.nextByte()
            segmentationDescriptor.segmentationUpidLength = parser.nextByte()
            val segmentationUpidArray = parseSegmentationUpidArray(
                parser,
                segmentationDescriptor.segmentationUpidType,
                segmentationDescriptor.segmentationUpidLength.toInt(),
            )
            segmentationDescriptor.segmentationUpids.addAll(segmentationUpidArray.first)
            // The 2 covers the UPID type and length bytes just read. The helper reports the UPID
            // payload bytes it consumed.
            bytesParsed += 2 + segmentationUpidArray.second

            segmentationDescriptor.segmentationTypeId = parser.nextByte()
            segmentationDescriptor.segmentNum = parser.nextByte()
            segmentationDescriptor.segmentsExpected = parser.nextByte()
            bytesParsed += 3

            // For example, with program segmentation, a duration, a 12-byte UPID and the three
            // trailing bytes, bytesParsed is 10+1+5+14+3 = 33. A descriptorLength of 34 then
            // leaves 2 bytes.
            val descriptorRemaining = segmentationDescriptor.descriptorLength - (bytesParsed - 1)

            // Sub-segment fields are read only for the two opportunity-start type ids and only
            // when exactly two bytes remain. Any other leftover bytes are skipped, so the cursor
            // ends on the descriptor's declared boundary.
            if ((SegmentationTypeId.PROVIDER_OPPORTUNITY_START.id() == segmentationDescriptor.segmentationTypeId ||
                    SegmentationTypeId.DISTRIBUTOR_PLACEMENT_OPPORTUNITY_START.id() == segmentationDescriptor.segmentationTypeId) &&
                descriptorRemaining == 1 + 1
            ) {
                segmentationDescriptor.subSegmentNum = parser.nextByte()
                segmentationDescriptor.subSegmentsExpected = parser.nextByte()
                bytesParsed += 2
            } else {
                segmentationDescriptor.subSegmentNum = 0
                segmentationDescriptor.subSegmentsExpected = 0

                if (descriptorRemaining > 0) {
                    for (i in 0 until descriptorRemaining) {
                        parser.nextByte()
                        bytesParsed++
                    }
                }
            }
        } else {
            // A cancelled event carries no fields past the cancel-indicator byte, so only the 10
            // header bytes are counted.
            bytesParsed = 10
        }

        return Pair(segmentationDescriptor, bytesParsed)
    }

    /**
     * Each component is 6 bytes: a tag, 7 reserved bits and a 33-bit PTS offset. The caller's
     * per-component count relies on this size.
     */
    private fun parseComponent(parser: BitField.Parser): Component {
        val component = Component()
        component.tag = parser.nextByte()
        parser.nextBits(7)
        component.ptsOffset = parser.nextLong(33)
        return component
    }

    /**
     * Returns the UPIDs and the payload bytes consumed. A zero length gives one UPID with an empty
     * signal id and a count of 0. For type 0x0D the payload is a series of UPIDs, each with its
     * own type and length bytes. Any other type is read as one UPID spanning the whole length.
     */
    internal fun parseSegmentationUpidArray(
        parser: BitField.Parser,
        typeByte: Byte,
        length: Int,
    ): Pair<List<SegmentationUpid>, Int> {
        val segmentationUpids = ArrayList<SegmentationUpid>()
        var bytesParsed = 0

        if (length == 0) {
            val segmentationUpid = SegmentationUpid()
            segmentationUpid.signalId = ""
            segmentationUpids.add(segmentationUpid)
        } else {
            // Termination depends on each branch adding at least the bytes it reads. A 0x0D entry
            // whose inner length is 0 still advances by its two header bytes.
            while (bytesParsed < length) {
                val upid = SegmentationUpid()
                var remainingUpidSegmentationLength = length
                var upidType = typeByte

                // For the multi-UPID type, the entry's own type byte and length byte replace the
                // outer type and length for this iteration only.
                if (DEFAULT_SEGMENTATION_UPID_TYPE == typeByte) {
                    upid.segmentationUpidType = parser.nextByte()
                    upid.length = parser.nextByte()
                    bytesParsed += 2
                    remainingUpidSegmentationLength = upid.length.toInt()
                    upidType = upid.segmentationUpidType
                }

                when (upidType) {
                    0x08.toByte() -> {
                        val bytes = readBytes(parser, remainingUpidSegmentationLength)
                        bytesParsed += remainingUpidSegmentationLength
                        upid.signalId = parseBytesAsNumber(bytes)
                    }

                    0x09.toByte(),
                    0x01.toByte(),
                    0x03.toByte(),
                    0x0E.toByte(),
                    -> {
                        val bytes = readBytes(parser, remainingUpidSegmentationLength)
                        bytesParsed += remainingUpidSegmentationLength
                        upid.signalId = parseBytesAsAscii(bytes)
                    }

                    0x0A.toByte() -> {
                        val bytes = readBytes(parser, remainingUpidSegmentationLength)
                        bytesParsed += remainingUpidSegmentationLength
                        upid.signalId = formatAsEIDRId(bytes)
                    }

                    // This type starts with a 4-byte format identifier read as text. What follows
                    // depends on which of the two identifier constants on SegmentationDescriptor
                    // it matches.
                    0x0C.toByte() -> {
                        val fourLetterIdentifier = readBytes(parser, 4)
                        bytesParsed += 4
                        val fourLetterIdentifierString = parseBytesAsAscii(fourLetterIdentifier)

                        if (fourLetterIdentifierString == SegmentationDescriptor.FORMAT_IDENTIFIER_VMNU) {
                            // For the first identifier, a fixed 22-byte layout follows: one byte
                            // skipped, 16 bytes formatted as a dashed hex id, then 5 bytes
                            // skipped. These 22 bytes do not depend on the declared length.
                            parser.nextByte()
                            upid.signalId = formatAsViacomProgramId(
                                buildBytesAsHex(readBytes(parser, 16)),
                            )
                            readBytes(parser, 5)
                            bytesParsed += 1 + 16 + 5
                        } else if (fourLetterIdentifierString == SegmentationDescriptor.FORMAT_IDENTIFIER_NBCU) {
                            remainingUpidSegmentationLength -= 4
                            // For the second identifier, the remaining payload is text parsed into
                            // SCTE35AdvertData. The signal id comes from its asset id.
                            var nbcuDataBytes = readBytes(parser, remainingUpidSegmentationLength)
                            val nbcuData = formatAsNBCUData(nbcuDataBytes)
                            upid.signalId = nbcuData.assetId
                            upid.scte35AdvertData = nbcuData
                            bytesParsed += remainingUpidSegmentationLength
                        } else {
                            // For any other identifier, the payload is skipped and the signal id
                            // is left unset.
                            readBytes(parser, remainingUpidSegmentationLength - 4)
                            bytesParsed += remainingUpidSegmentationLength - 4
                        }
                    }

                    else -> {
                        // Unrecognised UPID types are skipped by length and give an empty signal
                        // id, which isValidSignal treats as invalid.
                        upid.signalId = ""
                        readBytes(parser, remainingUpidSegmentationLength)
                        bytesParsed += remainingUpidSegmentationLength
                    }
                }
                segmentationUpids.add(upid)
            }
        }

        return Pair(segmentationUpids, bytesParsed)
    }

    /**
     * Reads the bytes as one big-endian unsigned number in decimal. The bits are written out
     * MSB-first, then walked in reverse so that bit 0 is the last bit. For example, bytes 0x01
     * 0x02 give "0000000100000010" and the result "258".
     */
    private fun parseBytesAsNumber(signalIdBytes: ByteArray): String {
        val reversedBinaryStringForDecodingBytesAsNumber = StringBuilder()
        for (signalIdByte in signalIdBytes) {
            reversedBinaryStringForDecodingBytesAsNumber.append(
                signalIdByte.toUByte().toString(2).padStart(8, '0'),
            )
        }

        var signalId = 0UL
        var bitIndex = 0
        for (c in reversedBinaryStringForDecodingBytesAsNumber.toString().reversed()) {
            if (c == '1') {
                signalId = signalId or (1UL shl bitIndex)
            }
            bitIndex++
        }

        return signalId.toString(10)
    }

    /**
     * decodeToString decodes the bytes as UTF-8, so the name's "Ascii" only covers ASCII payloads
     * exactly. Malformed sequences are replaced rather than raising an error.
     */
    private fun parseBytesAsAscii(
        bytes: ByteArray,
    ) = bytes.decodeToString()

    /**
     * Gives two lowercase hex digits per byte with no separators, so 16 bytes make 32 characters.
     */
    private fun buildBytesAsHex(
        bytes: ByteArray,
    ): StringBuilder {
        val builder = StringBuilder()
        for (byte in bytes) {
            builder.append(getHexFromByte(byte))
        }
        return builder
    }

    /**
     * Formats the id as "10.", the first two bytes as a decimal prefix, "/", then the remaining
     * bytes in hex with a dash after every second byte, trimming a final dash. For example, 00 0A
     * AB 12 3C gives "10.10/Ab12-3c". Only the first character of each hex pair is upper-cased,
     * and only when it is a letter. At least two bytes are required.
     */
    private fun formatAsEIDRId(signalIdBytes: ByteArray): String {
        val eidrBuilder = StringBuilder()
        eidrBuilder.append("10.")

        eidrBuilder.append(
            (
                (
                    (
                        signalIdBytes[0].toUByte().toUInt() shl 8
                            ) or signalIdBytes[1].toUByte().toUInt()
                    ) and 0xFFFFU
                ).toString(10),
        )

        eidrBuilder.append("/")

        signalIdBytes.forEachIndexed { i, byte ->
            if (i < 2) {
                return@forEachIndexed
            }

            val hexString =
                byte.toUByte().toString(16).padStart(2, '0').replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase() else it.toString()
                }

            eidrBuilder.append(hexString)

            // i starts at 2 here, so a dash follows the bytes at indices 3, 5, 7 and so on, which
            // closes each two-byte group.
            if ((i - 1) % 2 == 0) {
                eidrBuilder.append("-")
            }
        }
        return eidrBuilder.toString().trimEnd('-')
    }

    /**
     * Splits a hex string of at least 20 characters as 8-4-4-4-rest. For the 32-character input it
     * gets, that is the familiar 8-4-4-4-12 grouping.
     */
    private fun formatAsViacomProgramId(builder: StringBuilder): String {
        return builder.substring(0, 8) +
            "-" + builder.substring(8, 12) +
            "-" + builder.substring(12, 16) +
            "-" + builder.substring(16, 20) +
            "-" + builder.substring(20)
    }

    /**
     * Full decoding into SCTE35AdvertData is tried first. If it fails, a record is built from the
     * "assetId" key alone, so malformed JSON still gives a usable, possibly empty, signal id.
     */
    private fun formatAsNBCUData(nbcuDataBytes: ByteArray): SCTE35AdvertData {
        val jsonDataAsUTF8string = parseBytesAsAscii(nbcuDataBytes)
        return try {
            ResourcePool.jsonParser().decodeFromString(SCTE35AdvertData.serializer(), jsonDataAsUTF8string)
        } catch (e: Exception) {
            val assetId = parseAssetId(jsonDataAsUTF8string)
            SCTE35AdvertData(assetId)
        }
    }

    private fun parseAssetId(jsonDataAsUTF8string: String): String {
        try {
            val jsonElement = Json.parseToJsonElement(jsonDataAsUTF8string)
            // A missing key, a non-object top level or a non-primitive value all end as the empty
            // string, never an exception.
            return jsonElement.jsonObject["assetId"]?.jsonPrimitive?.content ?: ""
        } catch (e: Exception) {
            return ""
        }
    }

    private fun getHexFromByte(byte: Byte): String {
        return byte.toUByte().toString(16).padStart(2, '0')
    }

    /**
     * Reads whole bytes from the current cursor position. A negative count fails when the array is
     * created, and reading past the end throws, which generateAdCue reports as malformed.
     */
    private fun readBytes(
        parser: BitField.Parser,
        numberOfBytes: Int,
    ): ByteArray = ByteArray(numberOfBytes).also {
        for (i in 0 until numberOfBytes) {
            it[i] = parser.nextByte()
        }
    }

    companion object {
        // UPID type whose payload is a list of typed, length-prefixed UPIDs
        private const val DEFAULT_SEGMENTATION_UPID_TYPE: Byte = 0x0D
    }
}
