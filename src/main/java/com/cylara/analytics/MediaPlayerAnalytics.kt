package com.cylara.analytics

/** What a player tells analytics about itself: its name, playhead (ms) and screen state. */
interface MediaPlayerAnalytics {
    val playerName: String
    val progress: Long
    val mediaScreen: MediaScreen
}
