/*
 * Metadata of live content: the programme on air, when it started, and the channel.
 */
package com.sky.core.player.addon.common.metadata

import java.util.Date

open class LiveMetadata(
    name: String? = null,
    var programmeName: String? = null,
) : AssetMetadata() {
    open val programmeStarted: Date? = null
    open val currentContentSegmentEpochStartTimeInSeconds: Long? = null

    init {
        name?.let { this.name = it }
    }
}
