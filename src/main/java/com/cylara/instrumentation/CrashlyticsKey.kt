package com.cylara.instrumentation

/**
 * List of available Crashlytics non-fatal error keys that will report additional information
 */
enum class CrashlyticsKey(val value: String) {
    /**
     * The string values are the key names shown in Crashlytics; renaming one starts a new key and
     * breaks continuity with older reports.
     */
    INSTALL_ID("Install ID"),
    PAGE("page"),
    NON_FATAL_ERROR_CONTEXT("Non-fatal error context"),
    /**
     * The LD_ keys hold feature values recorded by logAndGetFeatureValue.
     */
    LD_USER_LOGIN("Launch Darkly: user-login"),
    LD_SEARCH("Launch Darkly: search"),
    LD_CLOUDINARY("Launch Darkly: cloudinary"),
    LD_ITERATE("Launch Darkly: iterate-survey-preview"),
    LD_IN_APP_LIVE_VIDEO("Launch Darkly: in-app-live-video"),
    LD_STAGING_LEAP_CONFIG("Launch Darkly: staging-leap-config"),
    ZIP_CODE("ZIP Code"),

    /**
     * Running activities on the device
     */
    RUNNING_ACTIVITIES("running activities"),
    CURRENT_PLAYHEAD("current playhead"),
    LAST_ARTICLE_URL("last article url"),
    BACKGROUND_STATE("background state");
}
