/*
 * Builds one-line, human-readable text summaries of Ocellus SDK messages and configuration for
 * logging. Each extension turns one type's fields into a string. OcellusConfiguration.log nests
 * the Header summary inside braces, and SessionStarted.log wraps tmsId in double quotes through
 * the private quotes helper.
 */
package com.sky.core.player.sdk.addon.ocellus

import com.nbcuni.ocellussdk.data.OcellusConfiguration
import com.nbcuni.ocellussdk.messages.ocellus.common.v1.Timestamp
import com.nbcuni.ocellussdk.messages.ocellus.events.v1.SessionStarted
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.Asset
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.EventType
import com.nbcuni.ocellussdk.messages.ocellus.messages.event.v1.Header

internal const val OcellusLogTag = "OcellusRecordSession"

/**
 * The default timestamp is read from the system clock each time the function is called without
 * one, as epoch milliseconds converted to ULong.
 */
internal fun logOcellusEvent(
    eventType: EventType,
    timestamp: Timestamp = Timestamp(System.currentTimeMillis().toULong()),
    eventId: String = "",
    logTag: String = OcellusLogTag,
) {
}

internal fun SessionStarted.log(): String =
    "prefetchStage: $prefetchStage, tmsId: ${tmsId.quotes()}, videoExperience: $videoExperience"

/**
 * Wraps the value in literal double quotes, so an id of abc prints as "abc".
 */
private fun String.quotes() = "\"$this\""

internal fun Asset.log(): String =
    "{title: $title, brand: $brand, episodeName: $episodeName, genre: $genre, subGenre: $subGenre, season: $season"

internal fun Header.log(): String =
    "appName: $appName, assetId: $assetId, personaId: $personaId, profileId: $profileId, timestampMillis: ${timestamp.millis}, account segment: $accountSegment"

internal fun OcellusConfiguration.log(): String =
    "env: $env header: {${header.log()}} platform: $platform"
