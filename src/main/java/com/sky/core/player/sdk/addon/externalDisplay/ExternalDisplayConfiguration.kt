/*
 * Holds the external-display settings; equals and hashCode use only enabled and action, so two
 * configurations that differ only in displayOnStateOverride compare equal and hash alike.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import com.sky.core.player.sdk.addon.DisplayOnStateOverride

data class ExternalDisplayConfiguration(
    val enabled: Boolean,
    val action: ExternalDisplayAction = ExternalDisplayAction.KillSession(),
    val displayOnStateOverride: DisplayOnStateOverride? = null
) {
    override fun equals(other: Any?) = when (other) {
        !is ExternalDisplayConfiguration -> false
        else -> enabled == other.enabled && action == other.action
    }

    override fun hashCode(): Int {
        var result = enabled.hashCode()
        result = (31 * result) + action.hashCode()
        return result
    }
}
