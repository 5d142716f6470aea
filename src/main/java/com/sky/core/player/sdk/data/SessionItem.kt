package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.common.ovp.PlaybackType

/**
 * A generic item to use to initialise a session
 */
public sealed class SessionItem(
    /**
     * The type of the asset
     */
    public open val assetType: PlaybackType,
)
