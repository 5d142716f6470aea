/*
 * Mutable Adobe analytics settings: every string starts empty and download-playback reporting
 * starts off.
 */
package com.calrara.streamsentrycore.config

class AdobeAnalyticsConfig {
    var videoApp: String = ""
    var videoPlatform: String = ""
    var videoPlayerTech: String = ""
    var videoNetwork: String = ""
    var playerName: String = ""
    var shouldReportDownloadPlayback: Boolean = false
}
