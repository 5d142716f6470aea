/*
 * Chooses how a session of a given playback type gets its ads.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.playout.CommonPlaybackType

fun interface AdvertisingStrategyProvider {
    fun strategyForType(playbackType: CommonPlaybackType): AdvertisingStrategy
}
