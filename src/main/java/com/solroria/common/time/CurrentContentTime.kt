package com.solroria.common.time

/**
 * Represents the current status of the content timeline
 * for the currently playing content
 */
data class CurrentContentTime(
    val previousPlayhead: Float,
    val currentTime: Float,
    val contentTime: Float
)
