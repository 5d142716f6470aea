/*
 * Callbacks a video view uses to drive ad tracking: start it for a resolved cue, pause and resume
 * it, and report seeks.
 */
package com.solroria.main.ads.adapters

import com.solroria.common.time.ReTime
import com.solroria.main.ads.models.ResolvedAdCue

interface VideoViewManagerDelegate {
    fun beginTracking(adCue: ResolvedAdCue)
    fun pauseTracking()
    fun resumeTracking()
    fun seekStarted()
    fun seekComplete(playhead: ReTime)
}
