/*
 * Holds one read-only hourly forecast row, where each field defaults to null and any of them may
 * be absent.
 */
package com.cylara.model.structures

class LocalWeatherHourlyItem(
        val localTime: String? = null,
        val iconCode: Int? = null,
        val temperature: String? = null,
        val longDescription: String? = null,
        val precipitationChance: Int? = null,
        val precipitationType: String? = null)
