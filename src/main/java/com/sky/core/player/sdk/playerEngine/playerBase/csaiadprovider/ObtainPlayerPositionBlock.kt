/*
 * The read LiveCSAIPlayerPositionProviderImpl runs in the main thread's context: the player's
 * playback position (ms).
 */
package com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider

import com.comcast.helio.api.HelioVideoEngine

internal class ObtainPlayerPositionBlock(private val player: HelioVideoEngine) : () -> Long? {
    override fun invoke(): Long? = player.playbackPositionMs()
}
