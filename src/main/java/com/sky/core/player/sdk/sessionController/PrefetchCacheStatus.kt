/*
 * What a precursor can do with what an earlier prefetch left: replay it (usable), start again from
 * the playout request because its licence is too old (expired), or start from scratch (unavailable).
 */
package com.sky.core.player.sdk.sessionController

sealed class PrefetchCacheStatus {
    object PrefetchCacheUsable : PrefetchCacheStatus()
    object PrefetchCacheExpired : PrefetchCacheStatus()
    object PrefetchCacheUnavailable : PrefetchCacheStatus()
}
