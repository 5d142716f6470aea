/*
 * Serves CurrentTimelineInfo queries from the ExoPlayer-backed timeline: each suspend call fetches
 * a fresh snapshot with exoInfo() and passes it to the matching ReExoTimeline getter. Values from
 * separate calls therefore come from separate snapshots and may reflect different player states.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.solroria.common.time.CurrentTimelineInfo
import com.solroria.common.time.ReTime

internal class ExoTimelineInfo(private val timeline: ReExoTimeline) : CurrentTimelineInfo {

    override suspend fun currentPosition(): ReTime {
        val info = timeline.exoInfo()
        return timeline.getCurrentPosition(info)
    }

    override suspend fun bufferedPosition(): ReTime {
        val info = timeline.exoInfo()
        return timeline.getBufferedPosition(info)
    }

    override suspend fun totalBuffer(): ReTime {
        val info = timeline.exoInfo()
        return timeline.getTotalBuffer(info)
    }

    override suspend fun duration(): ReTime {
        val info = timeline.exoInfo()
        return timeline.getDuration(info)
    }
}
