/*
 * What the addons know of the app that hosts the player: its proposition, territory, client name
 * and whether it is a debug build.
 */
package com.sky.core.player.addon.common.factory

data class AppConfiguration(
    val proposition: Proposition,
    val clientName: String,
    val territory: String? = null,
    val isDebug: Boolean = false,
) {
    enum class Proposition { Peacock, Nowtv, SkyShowtime, ShowMax, OneApp }
}
