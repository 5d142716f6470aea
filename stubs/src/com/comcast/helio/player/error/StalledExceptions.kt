/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): playback
 * stopped moving, in the main content or in a live pre-roll (raised by the SDK's and helio's
 * stall checks).
 */
package com.comcast.helio.player.error

class MainContentStalledException(message: String? = "Main content stalled") : RuntimeException(message)

class LivePrerollStalledException(message: String? = "Live preroll stalled") : RuntimeException(message)
