/*
 * Why the addon manager stops a session on its own.
 */
package com.sky.core.player.addon.common.playout

enum class CommonStopReason { ExternalDisplayDetected }
