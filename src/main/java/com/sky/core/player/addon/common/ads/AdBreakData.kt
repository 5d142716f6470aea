/*
 * Models an ad break in two forms: Original, as received, and SSAIModified, which keeps the first
 * start time alongside a replacement one. Both expose the start time as stitched (counting earlier
 * breaks) or separate (excluding them). Original can answer only the one that matches its
 * streamType and throws for the other, while SSAIModified answers both from its two stored times.
 * makeSSAIModified turns an Original into the modified form, and makeCopy rebuilds either form
 * with chosen fields changed while keeping its subclass.
 */
package com.sky.core.player.addon.common.ads

public sealed class AdBreakData {
    public abstract val identifier: String?
    public abstract val ads: List<AdData>
    public abstract val totalDuration: Long
    public abstract val positionWithinStream: AdPosition?
    public abstract val playerType: AdPlayerType
    public abstract val streamType: AdStreamType
    /**
     * Start time of the ad break. Depending of the [streamType], start time
     * might represent a different point in the stream:
     * - [AdStreamType.Separate] will represent the time of the break (excluding previous ad breaks).
     * - [AdStreamType.InStream] will represent the time of the break (including previous ad breaks).
     */
    public abstract val startTime: Long
    public abstract val eventSource: AdOrigin
    public abstract val cueDuration: Long?
    public abstract val isDoubleBoxAdBreak: Boolean

    /**
     * Start time of the ad break, in relation to the total duration of the stream.
     */
    public abstract val stitchedStartTime: Long
    public abstract val separateStartTime: Long

    /**
     * For an Original, the given time becomes startTime and the old startTime is kept as
     * originalStartTime; for example, start 600 with argument 450 gives startTime 450 and
     * originalStartTime 600. An SSAIModified is returned unchanged and the argument is ignored, so
     * its originalStartTime is never overwritten.
     */
    public fun makeSSAIModified(modifiedStartTime: Long): SSAIModified {
        return when (this) {
            is Original -> SSAIModified(
                identifier = this.identifier,
                ads = this.ads,
                totalDuration = this.totalDuration,
                positionWithinStream = this.positionWithinStream,
                playerType = this.playerType,
                streamType = this.streamType,
                startTime = modifiedStartTime,
                eventSource = this.eventSource,
                cueDuration = this.cueDuration,
                isDoubleBoxAdBreak = this.isDoubleBoxAdBreak,
                originalStartTime = this.startTime,
            )
            is SSAIModified -> this
        }
    }

    /**
     * When not supplied, cueDuration defaults to null and isDoubleBoxAdBreak defaults to false.
     */
    public data class Original(
        override val identifier: String?,
        override val ads: List<AdData>,
        override val totalDuration: Long,
        override val positionWithinStream: AdPosition?,
        override val playerType: AdPlayerType,
        override val streamType: AdStreamType,
        override val startTime: Long,
        override val eventSource: AdOrigin,
        override val cueDuration: Long? = null,
        override val isDoubleBoxAdBreak: Boolean = false,
    ) : AdBreakData() {

        /**
         * Only an InStream start time already counts earlier breaks, so a Separate break must
         * first be converted, for example with toStitched.
         */
        override val stitchedStartTime: Long
            get() = when (streamType) {
                AdStreamType.InStream -> startTime
                AdStreamType.Separate -> throw IllegalArgumentException(
                    "AdBreadData with Separate AdStreamType doesn't have a stitched start time. Please convert to stitched ad break"
                )
            }

        /**
         * Mirrors stitchedStartTime: reading this on an InStream break throws
         * IllegalArgumentException.
         */
        override val separateStartTime: Long
            get() {
                return when (streamType) {
                    AdStreamType.InStream -> throw IllegalArgumentException(
                        "AdBreadData with InStream AdStreamType doesn't have a separate start time. Please check type"
                    )
                    AdStreamType.Separate -> startTime
                }
            }
    }

    public data class SSAIModified(
        override val identifier: String?,
        override val ads: List<AdData>,
        override val totalDuration: Long,
        override val positionWithinStream: AdPosition?,
        override val playerType: AdPlayerType,
        override val streamType: AdStreamType,
        override val startTime: Long,
        override val eventSource: AdOrigin,
        override val cueDuration: Long?,
        override val isDoubleBoxAdBreak: Boolean,
        public val originalStartTime: Long,
    ) : AdBreakData() {

        /**
         * Unlike in Original, these getters never throw: the stitched time is the pre-modification
         * start time and the separate time is the modified one, whatever streamType holds.
         */
        override val stitchedStartTime: Long
            get() = originalStartTime

        override val separateStartTime: Long
            get() = startTime
    }

    /**
     * Dispatches to the data class copy of the runtime subclass, so the result stays Original or
     * SSAIModified. isDoubleBoxAdBreak, and for SSAIModified also originalStartTime, cannot be
     * changed here and carry over from the receiver.
     */
    public fun makeCopy(
        identifier: String? = this.identifier,
        ads: List<AdData> = this.ads,
        totalDuration: Long = this.totalDuration,
        positionWithinStream: AdPosition? = this.positionWithinStream,
        playerType: AdPlayerType = this.playerType,
        streamType: AdStreamType = this.streamType,
        startTime: Long = this.startTime,
        eventSource: AdOrigin = this.eventSource,
        cueDuration: Long? = this.cueDuration,
    ): AdBreakData {
        return when (this) {
            is Original -> copy(
                identifier = identifier,
                ads = ads,
                totalDuration = totalDuration,
                positionWithinStream = positionWithinStream,
                playerType = playerType,
                streamType = streamType,
                startTime = startTime,
                eventSource = eventSource,
                cueDuration = cueDuration,
            )
            is SSAIModified -> copy(
                identifier = identifier,
                ads = ads,
                totalDuration = totalDuration,
                positionWithinStream = positionWithinStream,
                playerType = playerType,
                streamType = streamType,
                startTime = startTime,
                eventSource = eventSource,
                cueDuration = cueDuration,
            )
        }
    }
}
