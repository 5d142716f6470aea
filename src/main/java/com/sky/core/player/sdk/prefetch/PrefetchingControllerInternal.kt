package com.sky.core.player.sdk.prefetch

import com.sky.core.player.sdk.sessionController.SessionPrecursor

/** A prefetching controller as the SDK sees it: it holds the prefetched session's precursor. */
interface PrefetchingControllerInternal : PrefetchingController {
    var sessionPrecursor: SessionPrecursor?
}
