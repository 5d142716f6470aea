package com.sky.core.player.addon.common.session

import com.sky.core.player.addon.common.playout.CommonPlaybackType

/**
 * The item that is to be played.
 *
 * @property identifier The identifier for the asset.
 * @property assetType The type of media.
 * @property providerVariantId The variant ID for the variant that is to be played.
 */
public data class CommonSessionItem(
    val identifier: String,
    val assetType: CommonPlaybackType,
    val providerVariantId: String?
)
