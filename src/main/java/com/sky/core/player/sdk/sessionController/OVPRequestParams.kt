/*
 * Holds request settings with defaults of zero PIN attempts, no journey context and no penalized
 * CDN name.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.JourneyContext

data class OVPRequestParams(
    val pinAttempts: Int = 0,
    val journeyContext: JourneyContext? = null,
    val penalizedCdnName: String? = null
)
