/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry).
 */
package com.comcast.helio.source.smoothstreaming

import com.comcast.helio.player.media.Media

/** A SmoothStreaming stream at [streamUrl]. */
class SsUrlMedia(streamUrl: String) : Media(streamUrl, SS)
