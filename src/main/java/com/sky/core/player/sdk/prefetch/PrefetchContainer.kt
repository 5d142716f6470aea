package com.sky.core.player.sdk.prefetch

import com.sky.core.player.sdk.data.SessionItem

/** The prefetching sessions that are active, by session item. */
interface PrefetchContainer {
    fun getSessionOrNull(sessionItem: SessionItem): PrefetchingController?
}
