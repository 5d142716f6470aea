/*
 * Fixes event names as constants, each holding its exact text in value, so the string is written
 * once.
 */
package com.cylara.analytics

enum class MParticleEventName(val value: String) {
    PAGE_VIEW("Page View"),
    CONTENT_LOADED("Content Loaded"),
    ERROR("Error"),
    CLIP_START("VOD Clip Start"),
    CLIP_COMPLETE("VOD Clip Complete"),
    PUSH_REGISTERED("Push Registered"),
    NOTIFICATION_RECEIVED("Notification Received"),
    NOTIFICATION_OPENED("Notification Opened"),
    NOTIFICATION_SETTINGS_CHANGED("Notification Settings Changed"),
    ONBOARDING_SKIPPED("Onboarding Skipped"),
    LOCATION_OFF("Location off"),
    SELECT_LOCATION("Select Location"),
    SELECT_ZIPCODE("Select Zipcode"),
    STORY_LOADED("Story Loaded"),
    CLICK_TRACKING("Click Tracking"),
    SEARCH_X("Search X Select"),
    SEARCH_ENTER("Search Option Select"),
    EXIT_LINK("Exit Link"),
    /**
     * Several strings don't follow the constant name, such as APP_LAUNCH ("Launch") and
     * EMAIL_SUBSCRIBED ("Email").
     */
    APP_LAUNCH("Launch"),
    EMAIL_SUBSCRIBED("Email"),
    PAGE_CLICKED("Page Clicked")
}
