/*
 * Describes one playback request by content id and playback type, with an optional provider
 * variant, PIN and journey context carried alongside.
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.PlaybackType

/**
 * Passes assetType up to SessionItem, so the base class and this override always hold the same
 * value.
 */
data class OvpSessionItem(
    val contentId: String,
    val providerVariantId: String? = null,
    override val assetType: PlaybackType,
    val pin: String? = null,
    private val isPinOverride: Boolean = false,
    val journeyContext: JourneyContext? = null
) : SessionItem(assetType)
