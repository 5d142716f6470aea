/*
 * Lists the Apptentive event names the app reports. Each constant carries the exact string that
 * ApptentiveHelper passes to Apptentive.engage, so changing a value changes the event name that is
 * recorded.
 */
package com.cylara.utils

enum class ApptentiveEvent(val value: String) {
    VIDEO_CLOSE("video_close"),
    VIDEO_COMPLETE("video_complete"),
    LISTEN_AUDIO("listen_audio"),
    LISTEN_AUDIO_STOP("listen_audio_stop"),
    NEWS_STORY_BACK("news_story_back"),
    VIDEO_TAPPED("video_tapped"),
    NEWS_STORY_TAPPED("news_story_tapped"),
    APP_LAUNCH("app_launch"),
    HOME_TAB_TAPPED("home_tab_tapped"),
    WATCH_TAB_TAPPED("watch_tab_tapped"),
    LIVE_TAB_TAPPED("live_tab_tapped"),
    DISCOVER_TAB_TAPPED("discover_tab_tapped"),
    PROFILE_TAB_TAPPED("profile_tab_tapped")
}
