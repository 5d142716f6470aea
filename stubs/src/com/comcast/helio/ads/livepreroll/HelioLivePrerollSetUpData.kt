/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): what the
 * SDK hands the engine to play a live pre-roll: the breaks to play and, when the set-up recovers
 * from an ad that failed, that ad. The stand-in's engine carries it but plays no pre-roll (it
 * starts the live stream directly).
 */
package com.comcast.helio.ads.livepreroll

import com.comcast.helio.ads.AdBreak

data class HelioLivePrerollSetUpData(val adBreaks: List<AdBreak>, val erroredAdData: HelioErroredAdData? = null)
