package com.cylara.analytics

/**
 * The keys of an AnalyticsError's info map.
 * @property value the attribute name sent with the error event
 */
enum class ErrorKey(val value: String) {
    TYPE("error type"),
    URL("error url"),
    CODE("error code"),
    DESCRIPTION("error description")
}
