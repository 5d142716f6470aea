/*
 * Bundles the two error callbacks a mapper uses to report ad breaks and ads that failed to
 * convert.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData

internal data class CSAIAdBreakMapperArgs(
    val onHelioAdBreakCreationError: (AdBreakData?, Exception) -> Unit,
    val onHelioAdCreationError: (AdBreakData, AdData, Exception) -> Unit
)
