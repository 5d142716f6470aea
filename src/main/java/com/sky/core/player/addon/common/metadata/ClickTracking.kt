/*
 * Mutable nullable id and url pair, with data-class equality and copy.
 */
package com.sky.core.player.addon.common.metadata

data class ClickTracking(var id: String? = null, var url: String? = null)
