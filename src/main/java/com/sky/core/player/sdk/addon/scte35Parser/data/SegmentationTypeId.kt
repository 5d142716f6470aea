/*
 * Maps segmentation type ids to named constants; valueOfId scans entries linearly and returns null
 * for an id with no constant, so callers see unknown ids as absent.
 */
package com.sky.core.player.sdk.addon.scte35Parser.data

enum class SegmentationTypeId(private val id: Byte) {
    CONTENT_IDENTIFICATION(0x01),
    BREAK_START(0x22),
    PROVIDER_ADVERTISEMENT_START(0x30),
    PROVIDER_OPPORTUNITY_START(0x34),
    DISTRIBUTOR_PLACEMENT_OPPORTUNITY_START(0x36)
    ;

    internal fun id(): Byte {
        return id
    }

    companion object {
        internal fun valueOfId(typeId: Byte): SegmentationTypeId? {
            for (sti in entries) {
                if (typeId == sti.id()) {
                    return sti
                }
            }
            return null
        }
    }
}
