package com.sky.core.player.sdk.cvcue

/** Accepts client cues for the current session. */
interface CvCueProvider {
    /** Registers [cvCue]; false when it is invalid or a cue with its id is already registered. */
    fun registerCue(cvCue: CvCue): Boolean
}
