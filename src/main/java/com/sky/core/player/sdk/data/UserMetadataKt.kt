package com.sky.core.player.sdk.data

import android.location.Location
import com.sky.core.player.addon.common.session.Location as CommonLocation

/**
 * Map Location to an addon [com.sky.core.player.addon.common.session.Location]
 */
internal fun Location.toCommonLocation(): CommonLocation = CommonLocation(latitude, longitude, null)
