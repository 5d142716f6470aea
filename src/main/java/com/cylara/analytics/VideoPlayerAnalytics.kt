/*
 * Adds optional video info to MediaPlayerAnalytics and restates its inherited player members.
 */
package com.cylara.analytics

import com.cylara.model.structures.NBCVideoInfo

interface VideoPlayerAnalytics: MediaPlayerAnalytics {
    override val playerName: String
    val videoInfo: NBCVideoInfo?
    override val progress: Long
    override val mediaScreen: MediaScreen
}
