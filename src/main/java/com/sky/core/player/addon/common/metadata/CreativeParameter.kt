/*
 * Immutable name and value pair; either part may be null.
 */
package com.sky.core.player.addon.common.metadata

data class CreativeParameter(val name: String?, val value: String?)
