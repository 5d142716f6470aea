/*
 * Turns external display connect and disconnect events into addon manager actions. KillSession
 * stops playout with the ExternalDisplayDetected reason on connect. NoAction answers None to both
 * events.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import com.sky.core.player.addon.common.AddonManagerAction
import com.sky.core.player.addon.common.playout.CommonStopReason

sealed class ExternalDisplayAction {
    class KillSession : ExternalDisplayAction() {
        override fun onExternalDisplayConnected(): AddonManagerAction.Stop {
            return AddonManagerAction.Stop(CommonStopReason.ExternalDisplayDetected)
        }

        // All instances are interchangeable, so equality only depends on the type
        override fun equals(other: Any?): Boolean = other is KillSession

        /**
         * Hashes the class object so that, matching equals, every KillSession instance has the
         * same hash.
         */
        override fun hashCode(): Int = KillSession::class.hashCode()

        override fun toString(): String = "KillSession()"
    }

    /**
     * As a data object it gets generated equals, hashCode and toString, which KillSession has to
     * write by hand.
     */
    data object NoAction : ExternalDisplayAction() {
        override fun onExternalDisplayConnected(): AddonManagerAction.None {
            return AddonManagerAction.None
        }

        override fun onExternalDisplayDisconnected(): AddonManagerAction.None {
            return AddonManagerAction.None
        }
    }

    abstract fun onExternalDisplayConnected(): AddonManagerAction

    /**
     * Returns null by default, and KillSession inherits that, while NoAction returns None instead.
     */
    open fun onExternalDisplayDisconnected(): AddonManagerAction? {
        return null
    }
}
