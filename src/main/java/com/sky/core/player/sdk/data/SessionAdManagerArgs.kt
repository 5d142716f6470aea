/*
 * Pairs session metadata with the addon manager for building a session ad manager.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.addon.AddonManager

data class SessionAdManagerArgs(
    val sessionMetadata: SessionMetadata,
    val addonManager: AddonManager
)
