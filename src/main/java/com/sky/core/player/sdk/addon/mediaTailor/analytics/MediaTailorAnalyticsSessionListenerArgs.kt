/*
 * What a MediaTailor analytics session listener is built with: the addon it reports tracking
 * failures and live preroll breaks to.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.sdk.addon.mediaTailor.MediaTailorAddonCallbackDelegate

internal data class MediaTailorAnalyticsSessionListenerArgs(
    val callbackDelegate: MediaTailorAddonCallbackDelegate,
)
