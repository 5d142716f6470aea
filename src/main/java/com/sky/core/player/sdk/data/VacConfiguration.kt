/*
 * Immutable settings holding a base URL, a player name and a double-box flag that defaults to on.
 */
package com.sky.core.player.sdk.data

data class VacConfiguration(
    val baseUrl: String,
    val playerName: String,
    val isDoubleBoxEnabled: Boolean = true,
)
