/*
 * Sealed set of actions handed to AddonManagerDelegate.performAction: None requests nothing, while
 * Stop carries a stop reason and optional display properties.
 */
package com.sky.core.player.addon.common

import com.sky.core.player.addon.common.playout.CommonStopReason
import com.sky.core.player.addon.common.playout.DisplayProperties

sealed class AddonManagerAction {

    data object None : AddonManagerAction()

    data class Stop(val reason: CommonStopReason, val displayProperties: DisplayProperties? = null) : AddonManagerAction()
}
