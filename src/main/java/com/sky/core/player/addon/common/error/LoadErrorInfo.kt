package com.sky.core.player.addon.common.error

/**
 * This class contains various information about a loading error.
 */
data class LoadErrorInfo(private val exception: Exception, private val attribitues: Map<*, *>)
