/*
 * Where playback went when it left the device's own screen.
 */
package com.sky.core.player.addon.common.playout

enum class ExternalDisplayType { REMOTE_DISPLAY, PIP }
