/*
 * Builds a fixed live midroll workflow for debugging. It holds one break with two ad sources, and
 * their start times are offsets from a millisecond base that the caller passes in.
 */
package com.solroria.adinsertion.exoplayer

import com.solroria.adinsertion.AdBreakSources
import com.solroria.adinsertion.AdSource
import com.solroria.adinsertion.LiveMidrollWorkflow
import com.solroria.common.time.MilliSeconds
import com.solroria.common.time.ReTime
import com.solroria.common.time.Seconds

object LiveMidrollsDebugUtils {

    fun makeLiveMidrollsAdWorflow(startTimeMs: Long) : LiveMidrollWorkflow {

        // The two sources play back to back. For a base of 0, the first runs from 5000 to 35000 ms
        // and the second starts at 35000 ms.
        return LiveMidrollWorkflow(listOf(
            AdBreakSources(
                "breakId",
                false,
                Seconds(60),
                listOf(
                    makeDebugAdSource(startTimeMs),
                    makeSecondDebugAdSource(startTimeMs)
                )
            )
        ))
    }

    private fun makeDebugAdSource(baseTime: Long): AdSource {
        return object : AdSource {
            override val url: String = "https://hls-manifest.example/tosh_regular/master.m3u8"
            /**
             * startTime is a getter, so every read builds a new MilliSeconds from the captured
             * base.
             */
            override val startTime: ReTime get() = MilliSeconds(baseTime + 5000)
            override val duration: MilliSeconds = MilliSeconds(30000)
            override val id: String = "_id"
        }
    }

    private fun makeSecondDebugAdSource(baseTime: Long): AdSource {
        return object : AdSource {
            /**
             * Both sources share the same url and id, so only their start times tell them apart.
             */
            override val url: String = "https://hls-manifest.example/tosh_regular/master.m3u8"
            override val startTime: ReTime get() = MilliSeconds(baseTime + 35000)
            override val duration: MilliSeconds = MilliSeconds(30000)
            override val id: String = "_id"
        }
    }
}
