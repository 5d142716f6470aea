/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): what the
 * SDK hands the engine to play a live pre-roll. The stand-in's engine carries it but plays no
 * pre-roll (it starts the live stream directly).
 */
package com.comcast.helio.ads.livepreroll

import com.comcast.helio.ads.AdBreak

data class HelioLivePrerollSetUpData(val adBreaks: List<AdBreak>, val errors: List<Any> = emptyList())
