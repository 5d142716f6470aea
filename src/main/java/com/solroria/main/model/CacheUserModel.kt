/*
 * Pairs a set of viewed IDs with the millisecond time they were cached. The expiry check compares
 * the elapsed whole minutes, rounded down, against a limit in minutes.
 */
package com.solroria.main.model

import java.util.concurrent.TimeUnit

data class CacheUserModel(val currentTime: Long, val alreadyViewedIds:Set<String>) {
    fun isNotExpired(expiration: Int): Boolean {
        val opTime = System.currentTimeMillis() - currentTime
        val minutes = TimeUnit.MILLISECONDS.toMinutes(opTime)

        return  minutes <= expiration
    }
}
