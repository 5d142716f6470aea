/*
 * What the MediaTailor advert service factory of an addon is asked for with: the proxy endpoint
 * relative manifest and tracking URLs resolve against, and the addon that hears of tracking
 * failures and live preroll breaks.
 */
package com.sky.core.player.sdk.addon.mediaTailor

internal data class MediaTailorAdvertServiceFactoryArgs(
    val proxyEndpoint: String,
    val callbackDelegate: MediaTailorAddonCallbackDelegate,
)
