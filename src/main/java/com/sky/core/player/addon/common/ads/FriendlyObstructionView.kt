/*
 * Pairs an Android View with its obstruction purpose and an optional reason.
 */
package com.sky.core.player.addon.common.ads

import android.view.View

data class FriendlyObstructionView(
    val view: View,
    val purposeType: ObstructionViewPurposeType,
    val detailedReason: String?,
)
