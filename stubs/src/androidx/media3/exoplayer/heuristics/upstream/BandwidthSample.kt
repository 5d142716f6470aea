/*
 * Stand-in for the forked media3 the helio engine was built on (not served; stock media3 1.4.1
 * has no such class): one bandwidth measurement (bytes moved in a time) seeding the estimator.
 */
package androidx.media3.exoplayer.heuristics.upstream

data class BandwidthSample(val bytesTransferred: Long, val elapsedMs: Long)
