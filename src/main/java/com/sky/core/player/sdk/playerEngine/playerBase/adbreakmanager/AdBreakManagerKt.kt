/*
 * Builds debug log text for ad breaks. Each break's text ends with a dashed separator line.
 * incomingAdBreaksStr joins several breaks, and the logStr overloads choose the format by subtype.
 */
@file:JvmName("AdBreakManagerKt")

package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdStreamType

/**
 * Each break is prefixed with "incoming=" and appended in list order. An empty list yields an
 * empty string.
 */
internal fun incomingAdBreaksStr(incoming: List<AdBreakData>): String {
    var incomingAdBreakStr = ""
    incoming.forEach { incomingAdBreak ->
        incomingAdBreakStr = "${incomingAdBreakStr}incoming=${incomingAdBreak.logStr()}"
    }
    return incomingAdBreakStr
}

/**
 * Dispatches to the subtype overload. The sealed-type `when` covers both subtypes, so no else
 * branch is needed.
 */
internal fun AdBreakData.logStr(): String {
    return when (this) {
        is AdBreakData.Original -> logStr()
        is AdBreakData.SSAIModified -> logStr()
    }
}

/**
 * The stitched start time is printed only for InStream breaks and the separate start time only for
 * Separate ones. The other value shows NA.
 */
internal fun AdBreakData.Original.logStr(): String {
    return "${this::class.simpleName}, streamType=$streamType, identifier=$identifier, positionWithinStream=$positionWithinStream, " +
        "${if (streamType == AdStreamType.InStream) "getStitchedStartTime()=$stitchedStartTime," else "getStitchedStartTime()=NA"
        } ${if (streamType == AdStreamType.Separate) "getSeparateStartTime()=$separateStartTime" else "getSeparateStartTime()=NA"
        }, startTime=${startTime}, totalDuration=${totalDuration}, number of ads: ${ads.size}, playerType=$playerType, eventSource=$eventSource" +
        "\n------------------------------------------------\n"
}

/**
 * Prints both start times unconditionally, plus originalStartTime, which only this subtype has.
 */
internal fun AdBreakData.SSAIModified.logStr(): String {
    return "${this::class.simpleName}, streamType=$streamType, identifier=$identifier, positionWithinStream=$positionWithinStream, " +
        "getStitchedStartTime()=$stitchedStartTime, getSeparateStartTime()=$separateStartTime, startTime=$startTime, originalStartTime=$originalStartTime, totalDuration=${totalDuration}, number of ads: ${ads.size}, playerType=$playerType, eventSource=$eventSource" +
        "\n------------------------------------------------\n"
}
