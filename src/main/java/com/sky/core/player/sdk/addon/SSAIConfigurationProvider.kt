/*
 * Gives the server-side ad insertion (MediaTailor) configuration for a playback type; null when
 * that type plays without server-side ads.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.playout.CommonPlaybackType

fun interface SSAIConfigurationProvider {
    fun configurationForType(playbackType: CommonPlaybackType): SSAIConfiguration?
}
