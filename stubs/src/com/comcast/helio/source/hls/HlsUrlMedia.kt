/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry).
 */
package com.comcast.helio.source.hls

import com.comcast.helio.player.media.Media

/** An HLS stream at [streamUrl]. */
class HlsUrlMedia(streamUrl: String) : Media(streamUrl, HLS)
