/*
 * Lists event states that Moshi reads from and writes to lowercase JSON strings through each @Json
 * name. toString returns the same lowercase strings, so the JSON form and the logged or
 * concatenated form always match. When adding a constant, give it a @Json name and a matching
 * toString branch.
 */
package com.solroria.common.models

import com.squareup.moshi.Json

enum class EventStatusType {
    @Json(name = "scheduled")
    SCHEDULED,
    @Json(name = "upcoming")
    UPCOMING,
    @Json(name = "live")
    LIVE,
    @Json(name = "test")
    TEST,
    @Json(name = "halftime")
    HALFTIME,
    @Json(name = "replay")
    REPLAY,
    @Json(name = "limited")
    LIMITED,
    @Json(name = "embargo")
    EMBARGO,
    @Json(name = "expired")
    EXPIRED,
    @Json(name = "undefined")
    UNDEFINED,
    @Json(name = "unauthenticated")
    UNAUTHENTICATED,
    @Json(name = "pregame")
    PREGAME,
    @Json(name = "overtime")
    OVERTIME,
    @Json(name = "overtimeintermission")
    OVERTIME_INTERMISSION,
    @Json(name = "powerplay")
    POWERPLAY,
    @Json(name = "intermission")
    INTERMISSION,
    @Json(name = "bridgeshow")
    BRIDGESHOW,
    @Json(name = "countdown")
    COUNTDOWN,
    @Json(name = "unknown")
    UNKNOWN;

    override fun toString(): String {
        return when (this) {
            SCHEDULED -> "scheduled"
            UPCOMING -> "upcoming"
            LIVE -> "live"
            TEST -> "test"
            HALFTIME -> "halftime"
            REPLAY -> "replay"
            LIMITED -> "limited"
            EMBARGO -> "embargo"
            EXPIRED -> "expired"
            UNDEFINED -> "undefined"
            UNAUTHENTICATED -> "unauthenticated"
            PREGAME -> "pregame"
            OVERTIME -> "overtime"
            OVERTIME_INTERMISSION -> "overtimeintermission"
            POWERPLAY -> "powerplay"
            INTERMISSION -> "intermission"
            BRIDGESHOW -> "bridgeshow"
            COUNTDOWN -> "countdown"
            UNKNOWN -> "unknown"
        }
    }
}
