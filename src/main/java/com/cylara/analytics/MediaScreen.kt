/*
 * Six screen states (normal, full, picture-in-picture, cast mirroring, foreground, background),
 * each with its display text.
 */
package com.cylara.analytics

/**
 * @property value Phrase used to describe state of video screen
 */
enum class MediaScreen(val value:String) {
    NORMAL("Normal"),
    FULL("Full"),
    PIP("Picture in Picture"),
    CAST("Chromecast Mirroring"),
    FOREGROUND("Foreground"),
    BACKGROUND("Background")
}

/** The name older callers use for MediaScreen. */
typealias VideoScreen = MediaScreen
