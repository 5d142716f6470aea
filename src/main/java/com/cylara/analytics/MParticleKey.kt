/*
 * Names the keys for analytics data, each constant holding the exact lower-case string in value;
 * MParticleComponent passes ADOBE_MARKETING_CLOUD_ID.value to MParticleGlobalData.get, so the
 * string, not the constant, is what lookups match.
 */
package com.cylara.analytics

enum class MParticleKey(val value: String) {
    PLATFORM("platform"),
    PRODUCT_NAME("product name"),
    APP_VERSION("app version"),
    AIRSHIP_ID("airship id"),
    /**
     * Changing this value changes the key that start() reads the Other4 identity from.
     */
    ADOBE_MARKETING_CLOUD_ID("adobe marketing cloud id"),
    GAID("gaid"),
    AMAZON_ID("amazon id"),
    PAGE_NAME("page name"),
    PAGE_TYPE("page type"),
    PAGE_SECTION("page section"),
    /**
     * The string differs from the constant name here, as with LAST_MODIFIED ("modified") and
     * SEARCH_TERM ("searchterm", with no space).
     */
    FEED_TIER("app tier"),
    URL("url"),
    ETAG("etag"),
    LAST_MODIFIED("modified"),
    VIDEO_INITIATION("video initiation"),
    VIDEO_ASSET_STATUS("video asset status"),
    VIDEO_SCREEN_MODE("video screen mode"),
    VIDEO_INDEX_START("video index start"),
    VIDEO_PLAYER_NAME("video player name"),
    TOKEN("token"),
    CHANNEL("channel"),
    SYSTEM_NOTIFICATIONS_ENABLED("system notifications enabled"),
    NOTIFICATIONS_ENABLED("notifications enabled"),
    ACTION("action"),
    TITLE("title"),
    BODY("body"),
    CATEGORY("category"),
    LINK("link"),
    EXTERNAL("external"),
    BACKGROUND("background"),
    SCREEN_READER("screen reader"),
    LOCATION_STATUS("location status"),
    LOCAL_SOURCE("local source"),
    IDENTITY_AUTH("identity auth"),
    LOCATION("location"),
    POSITION("position"),
    ONBOARDING("onboarding"),
    STORY("story"),
    SEARCH_TERM("searchterm"),
    EXIT_LINK("exit link"),
    EMAIL("email"),
    NEWSLETTER_ID("newsletter id"),
    CLICK_TYPE("click type"),
    QUIET_TIME_ENABLED("quiet time enabled"),
    QUIET_TIME_START("quiet time start"),
    QUIET_TIME_END("quiet time end")

}
