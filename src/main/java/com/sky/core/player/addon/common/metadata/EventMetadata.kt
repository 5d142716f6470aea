/*
 * Event form of LiveMetadata: it overrides start date, segment epoch start and channel name, keeps
 * programme id and uuid private, and passes name to the parent.
 */
package com.sky.core.player.addon.common.metadata

import java.util.Date

class EventMetadata internal constructor(
    private val programmeId: String? = null,
    private val programmeUuid: String? = null,
    override val programmeStarted: Date? = null,
    override val currentContentSegmentEpochStartTimeInSeconds: Long? = null,
    override var channelName: String? = null,
    name: String? = null
) : LiveMetadata(name = name) {

    /**
     * Overwrites the inherited name after construction.
     */
    fun setEventName(value: String) {
        name = value
    }
}
