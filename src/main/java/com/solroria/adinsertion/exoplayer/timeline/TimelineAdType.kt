/*
 * The kinds of ad placement, set by where the ad falls in playback and whether the content is live
 * or VOD.
 */
package com.solroria.adinsertion.exoplayer.timeline

enum class TimelineAdType {
    /** Ad occurs at the beginning of the playback */
    PREROLL,

    /** Ad occurs when content is live */
    LIVE_MIDROLL,

    /** Ad occurs when content is VOD */
    VOD_MIDROLL,

    /** Ad occurs at the end of the video */
    POSTROLL
}
