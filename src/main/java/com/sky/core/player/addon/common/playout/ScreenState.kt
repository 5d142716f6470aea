/*
 * Whether the player is shown full screen.
 */
package com.sky.core.player.addon.common.playout

enum class ScreenState { NORMAL, FULLSCREEN }
