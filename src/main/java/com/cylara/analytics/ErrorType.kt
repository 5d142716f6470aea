package com.cylara.analytics

/**
 * What kind of failure an AnalyticsError reports.
 * @property value the text sent under ErrorKey.TYPE
 */
enum class ErrorType(val value: String) {
    DECODING_ERROR("decoding error"),
    SERVER_ERROR("server error"),
    SUBSCRIPTION_ERROR("subscription error"),
    PUSH_REGISTRATION_ERROR("push registration error")
}
