package com.sky.core.player.addon.common.session

/**
 * Data class representing a location.
 *
 * @property latitude Latitude value of the specified location.
 * @property longitude Longitude value of the specified location.
 * @property postalCode Optional postal code value of the specified location.
 */
data class Location(
    val latitude: Double,
    val longitude: Double,
    val postalCode: String?
)
