/*
 * Codes of playback errors the SDK raises itself.
 */
package com.sky.core.player.addon.common.error

enum class PlaybackError(val code: String) {
    CDN_FAILOVER("CDN_FAILOVER"),
}
