package com.cylara.analytics

/**
 * The user actions reported to Adobe (trackAction) and as page events.
 * @property value the action name sent
 */
enum class AnalyticsAction(val value: String) {
    EXIT_LINK_TAPPED("exit link tapped"),
    GALLERY_SHARE("gallery share"),
    MODAL_CLICK("modal click"),
    MODAL_CLOSE("modal close"),
    MODAL_OPEN("modal open"),
    NOTIFICATION_DISABLED("notification disabled"),
    NOTIFICATION_ENABLED("notification enabled"),
    NOTIFICATION_OPEN("notification open"),
    ONBAORDING_SKIPPED("onboarding skipped"),
    SEARCH_ENTER_SELECT("search enter select"),
    SEARCH_X_SELECT("search x select"),
    SLIDESHOW_COMPLETE("slideshow complete"),
    SLIDESHOW_START("slideshow start"),
    SLIDESHOW_SWIPE_LEFT("slideshow swipe left"),
    SLIDESHOW_SWIPE_RIGHT("slideshow swipe right"),
    SYSTEM_NOTIFICATIONS("system notifications"),
    VIDEO_SHARE("video share")
}
