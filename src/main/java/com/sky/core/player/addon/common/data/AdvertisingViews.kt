/*
 * The views an ad plays in: the player view and the views lying over it that ad measurement must
 * not count as obstructions.
 */
package com.sky.core.player.addon.common.data

import android.view.View
import com.sky.core.player.addon.common.ads.FriendlyObstructionView

data class AdvertisingViews(
    val playerView: View? = null,
    val friendlyObstructionViewList: List<FriendlyObstructionView> = emptyList(),
)
