/*
 * An ad cue read from an SCTE-35 signal in the stream: where the break is placed, how long it
 * lasts, the raw cue and what its segmentation descriptors say.
 */
package com.sky.core.player.addon.common.scte35Parser.data

data class AdCue(
    val placementPosition: Long,
    val duration: Long,
    val isWithinBreak: Boolean,
    val markerId: Long,
    val cue: String,
    val segmentationTypeId: Byte?,
    val signalId: String?,
    val segmentNum: Int,
    val isValidSignal: Boolean,
    val messageType: MessageType?,
    /** The splice time and the PTS adjustment of a time signal, in 90 kHz ticks. */
    val spliceTimeAndAdjustment: Pair<Long?, Long?>?,
    val scte35AdvertData: SCTE35AdvertData?,
) {
    val assetId: String?
        get() = scte35AdvertData?.assetId
}
