/*
 * Offset strategy that returns null for every window index, so it supplies no offset.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.solroria.common.time.ReTime

internal suspend fun defaultTimelineOffset(windowIndex: Int?): ReTime? {
    return null
}
