/*
 * Carries a Brightline event id and URL and renders them as a small JSON object with
 * kotlinx.serialization.
 */
package com.sky.core.player.addon.common.metadata

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonObject

/**
 * Brightline data container
 *
 * @param id Brightline event ID.
 * @param url Brightline event URL.
 */
public data class BrightlineData(
    private val id: String,
    public val url: String,
) {
    /**
     * Returns the JSON text in place of the usual data-class field listing, so string
     * interpolation and logging show JSON.
     */
    override fun toString(): String {
        return toJSONString()
    }

    /**
     * Returns this data as a JSON object string with the Brightline API framework and a companion URL.
     */
    public fun toJSONString(): String {
        // Only url is emitted and id is left out. For url "u", the result is
        // {"apiFramework":"brightline","companion":{"url":"u"}}.
        return buildJsonObject {
            put("apiFramework", JsonPrimitive("brightline"))
            putJsonObject("companion") {
                put("url", JsonPrimitive(url))
            }
        }.toString()
    }

    public companion object
}
