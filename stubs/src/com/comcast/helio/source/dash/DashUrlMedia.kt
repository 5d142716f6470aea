/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry).
 */
package com.comcast.helio.source.dash

import com.comcast.helio.player.media.Media

/** A DASH stream at [streamUrl]. */
class DashUrlMedia(streamUrl: String) : Media(streamUrl, DASH)
