/*
 * Feeds Adobe media heartbeat tracking the player's position in seconds and reports no
 * quality-of-service data.
 */
package com.cylara.analytics

import com.adobe.primetime.va.simple.MediaHeartbeat
import com.cylara.media.NBCMediaPlayer

class NBCMediaHeartbeatDelegate(val player: NBCMediaPlayer) : MediaHeartbeat.MediaHeartbeatDelegate {
    override fun getQoSObject(): Void? = null

    override fun getCurrentPlaybackTime(): Double? = currentPlaybackTime()

    /**
     * Divides progress by 1000, so 1500 becomes 1.5.
     */
    fun currentPlaybackTime() = player.getProgress() / 1000.0
}
