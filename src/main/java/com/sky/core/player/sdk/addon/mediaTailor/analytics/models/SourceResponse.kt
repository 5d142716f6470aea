/*
 * Decodes a source reply that carries one private message field.
 */
package com.sky.core.player.sdk.addon.mediaTailor.analytics.models

import kotlinx.serialization.Serializable

@Serializable
data class SourceResponse(private val message: String)
