package com.cylara.analytics

/**
 * The onboarding pages reported as page views.
 * @property value the page title sent
 */
enum class PageTitle(val value: String) {
    INTRO("intro"),
    NOTIFICATION("notification"),
    OUTRO("outro")
}
