/*
 * Why the adaptive track selection picked its track.
 */
package com.sky.core.player.addon.common.data

enum class CommonAdaptiveTrackSelectionReason { Initial, Adaptive, Manual, Trickplay, Unknown }
