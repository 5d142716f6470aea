/*
 * Stand-in for the forked media3 the helio engine was built on (not served; stock media3 1.4.1
 * has no such package): what the track selection reads for its maximum video quality.
 */
package androidx.media3.exoplayer.trackselection.seamless

data class ExoResolution(val width: Int, val height: Int)

interface ExoVideoQualitySelector {
    val maximumVideoBitrate: Int?
    val maximumVideoResolution: ExoResolution?
}
