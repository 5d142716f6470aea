/*
 * Maps the three intermediate quartiles to the TrackingType of the same name. The JvmName sets the
 * class name Java callers see.
 */
@file:JvmName("MediaTailorAdTrackingDispatcherKt")

package com.sky.core.player.sdk.addon.mediaTailor.analytics

import com.sky.core.player.addon.common.ads.Quartile
import com.sky.core.player.addon.common.metadata.TrackingType

/**
 * Can be used to convert a [Quartile] to a [TrackingType], else,
 * null result is returned.
 */
internal fun Quartile.trackingTypeForQuartile(): TrackingType? = when (this) {
    // Any other Quartile falls to the else branch and yields null, so callers must handle a
    // missing type.
    Quartile.FIRST_QUARTILE -> TrackingType.FIRST_QUARTILE
    Quartile.MID_POINT -> TrackingType.MID_POINT
    Quartile.THIRD_QUARTILE -> TrackingType.THIRD_QUARTILE
    else -> null
}
