/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): a live
 * pre-roll ad (or, with no ad id, a whole break) that failed to play, handed back to the engine
 * when the pre-roll is set up again after the error.
 */
package com.comcast.helio.ads.livepreroll

data class HelioErroredAdData(val adBreakId: String, val adId: String?)
