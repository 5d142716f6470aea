/*
 * A video quality cap that was asked for or applied: the cap ("none" when lifted) and its reason.
 */
package com.sky.core.player.addon.common

data class VideoQualityCapEvent(val cap: String, val reason: String)
