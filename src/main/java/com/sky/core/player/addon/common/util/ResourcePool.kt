/*
 * Shared resources of the addons: one JSON parser that ignores keys the models do not declare.
 */
package com.sky.core.player.addon.common.util

import kotlinx.serialization.json.Json

object ResourcePool {
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
    }

    fun jsonParser(): Json = json
}
