/*
 * A running player as the engine queues them: the earliest started comes first.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

interface VideoPlayer {
    fun getStartTimeStamp(): Long
}
