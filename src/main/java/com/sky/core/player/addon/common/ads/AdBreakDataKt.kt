/*
 * Extensions that convert lists of ad breaks between stitched and separate timing, and that
 * classify breaks by source and position.
 */
package com.sky.core.player.addon.common.ads

public fun Collection<AdBreakData>.toStitched(): List<AdBreakData> {
    return convertTo(AdStreamType.InStream)
}

public fun Collection<AdBreakData>.toSeparate(): List<AdBreakData> {
    return convertTo(AdStreamType.Separate)
}

/**
 * Breaks already of the target type are returned as they are and add nothing to the running
 * offset. Each converted break shifts by the total duration of the converted breaks before it; for
 * example, Separate breaks at 100 and 200 lasting 30 and 20 become InStream breaks at 100 and 230.
 */
public fun Collection<AdBreakData>.convertTo(streamType: AdStreamType): List<AdBreakData> {
    var offsetDuration = 0L
    return map { adBreak ->
        (adBreak.takeIf { it.streamType != streamType })
            ?.makeCopy(
                startTime = adBreak.startTime.let {
                    when (streamType) {
                        AdStreamType.InStream -> it + offsetDuration
                        AdStreamType.Separate -> it - offsetDuration
                    }
                },
                streamType = streamType,
                cueDuration = adBreak.cueDuration,
            )
            ?.also {
                offsetDuration += adBreak.totalDuration
            }
            ?: adBreak
    }
}

/**
 * Any SSAIModified break makes this false, even though its stitchedStartTime does not throw.
 */
public fun List<AdBreakData>.hasStitchedStartTime(): Boolean {
    return isEmpty() || all { it is AdBreakData.Original && it.streamType == AdStreamType.InStream }
}

internal fun AdBreakData.isVamSource(): Boolean {
    return eventSource.source == AdSource.VAM
}

internal fun AdBreakData.isVamPreroll(): Boolean {
    return isVamSource() && positionWithinStream?.type == AdPositionType.PreRoll
}
