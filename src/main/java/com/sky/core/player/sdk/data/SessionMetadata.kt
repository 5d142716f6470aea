package com.sky.core.player.sdk.data

import com.sky.core.player.addon.common.data.ObfuscatedPersonaId
import com.sky.core.player.addon.common.data.ObfuscatedProfileId
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.session.AddonName

/**
 * What the client tells the SDK about a session for analytics and ads: the asset, the user,
 * extra analytics properties per addon, and the obfuscated profile and persona ids per addon.
 */
data class SessionMetadata(
    val assetMetadata: AssetMetadata? = null,
    val userMetadata: UserMetadata? = null,
    val customAnalyticsProperties: Map<AddonName, Map<String, Any?>> = emptyMap(),
    val obfuscatedProfileIds: Map<ObfuscatedProfileId, String?> = emptyMap(),
    val obfuscatedPersonaIds: Map<ObfuscatedPersonaId, String?> = emptyMap(),
) {
    val analyticsCustomProperties: Map<AddonName, Map<String, Any?>> get() = customAnalyticsProperties
}
