/*
 * Serializable record of a stored time and a set of viewed ids, with a check of whether that time
 * is still within an expiration given in minutes.
 */
package com.solroria.adinsertion.exoplayer

import java.util.concurrent.TimeUnit
import kotlinx.serialization.Serializable

@Serializable
data class CacheUserModel constructor(val currentTime: Long, val alreadyViewedIds: MutableSet<String>) {

    fun isNotExpired(expiration: Int): Boolean {
        val diff = (System.currentTimeMillis() - currentTime)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
        // Minutes are truncated, so 119 seconds counts as 1.
        return minutes <= expiration
    }
}
