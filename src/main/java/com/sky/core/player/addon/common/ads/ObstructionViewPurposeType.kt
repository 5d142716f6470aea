/*
 * Why a view lies over the ad; the names match open measurement's friendly-obstruction purposes.
 */
package com.sky.core.player.addon.common.ads

enum class ObstructionViewPurposeType { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }
