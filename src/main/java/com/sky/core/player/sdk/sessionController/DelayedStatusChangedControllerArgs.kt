/*
 * Bundles the listener, session options and thread scope that DelayedStatusChangedController takes
 * in its constructor.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.util.ThreadScope

data class DelayedStatusChangedControllerArgs(
    val sessionEventListener: SessionEventListener,
    val sessionOptions: SessionOptions,
    val threadScope: ThreadScope
)
