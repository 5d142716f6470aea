/*
 * Holds a location's current conditions together with its hourly forecast rows. The setters are
 * private, so only this class or reflection-based deserialization can fill them, and any property
 * may stay null.
 */
package com.cylara.model.structures

class LocalWeatherResponse : ApiResponse() {
    var description: String? = null
        private set

    var temperature: String? = null
        private set

    var iconCode: Int? = null
        private set

    var highTemperature: String? = null
        private set

    var lowTemperature: String? = null
        private set

    var wind: Int? = null
        private set

    var windDirection: String? = null
        private set

    var humidity: Int? = null
        private set

    var feelsLike: Int? = null
        private set

    var precipitation: Double? = null
        private set

    var hours: List<LocalWeatherHourlyItem>? = null
        private set
}
