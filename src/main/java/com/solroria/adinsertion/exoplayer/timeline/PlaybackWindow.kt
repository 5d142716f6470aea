/*
 * Private to this file, so only code here can build or match these windows; a ContentWindow may
 * have a null end position.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.solroria.adinsertion.AdBreakSources
import com.solroria.common.time.ReTime

/**
 * A segment of playback: either content between two positions or an ad break with its sources.
 */
internal sealed class PlaybackWindow {
    data class ContentWindow(val startPosition: ReTime, val endPosition: ReTime?) : PlaybackWindow()
    data class AdWindow(val adSources: AdBreakSources) : PlaybackWindow()
}
