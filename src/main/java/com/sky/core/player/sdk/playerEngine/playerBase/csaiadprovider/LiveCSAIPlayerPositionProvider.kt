/*
 * Gives the live item's CSAI ad provider the player's position, read where the player may be
 * used (LiveCSAIPlayerPositionProviderImpl reads it on the main thread).
 */
package com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider

import com.comcast.helio.api.HelioVideoEngine

internal interface LiveCSAIPlayerPositionProvider {
    /** The player's playback position (ms), or null when it has none. */
    suspend fun obtainPlayerPosition(player: HelioVideoEngine): Long?
}
