/*
 * Mutable id and url pair, both nullable and defaulting to null.
 */
package com.sky.core.player.addon.common.metadata

data class ClickThrough(var id: String? = null, var url: String? = null)
