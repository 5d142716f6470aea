/*
 * Holds a live response's schedule, audio and tracking data. Each property stays null until
 * deserialization sets it.
 */
package com.cylara.model.structures

import com.cylara.model.modules.LiveAudio
import com.cylara.model.modules.ScheduleItem

class LiveResponse : ApiResponse() {
    var schedule: List<ScheduleItem>? = null
        private set

    var liveAudio: LiveAudio? = null
        private set

    var tracking: Analytics? = null
        private set
}
