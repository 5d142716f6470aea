/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the
 * factory of the player's parts (built from the playback's settings). The stand-in's engine builds
 * stock media3 parts from the settings itself, so the factory only carries them.
 */
package com.comcast.helio.api.player

interface PlayerComponentFactory {
    val playerSettings: PlayerSettings
}

open class BasePlayerComponentFactory(override val playerSettings: PlayerSettings) : PlayerComponentFactory
