/*
 * The lookup argument of the AddonManager factory binding: the delegate that receives the addon
 * manager's callbacks (the precursor's buffering delegate), the session's display-addon override,
 * and the obfuscated profile and persona ids the addons report.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.addon.common.AddonManagerDelegate
import com.sky.core.player.addon.common.data.ObfuscatedPersonaId
import com.sky.core.player.addon.common.data.ObfuscatedProfileId
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration

data class AddonManagerArgs(
    val addonManagerDelegate: AddonManagerDelegate,
    val displayAddonsConfigurationOverride: DisplayAddonsConfiguration?,
    val obfuscatedProfileIds: Map<ObfuscatedProfileId, String?>,
    val obfuscatedPersonaIds: Map<ObfuscatedPersonaId, String?>,
)
