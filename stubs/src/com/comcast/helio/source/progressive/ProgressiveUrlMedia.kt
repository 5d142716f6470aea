/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry).
 */
package com.comcast.helio.source.progressive

import com.comcast.helio.player.media.Media

/** A progressive file (MP4) at [streamUrl]. */
class ProgressiveUrlMedia(streamUrl: String) : Media(streamUrl, null)
