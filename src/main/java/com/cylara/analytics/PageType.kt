/*
 * Lists the page type strings reported with page views.
 */
package com.cylara.analytics

enum class PageType(val value: String) {
    FRONT("front"),
    TAB("tab"),
    VIDEO_PLAYER("video player"),
    ONBOARDING("onboarding")
}
