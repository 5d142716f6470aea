package com.cylara.analytics

/**
 * The parts an onboarding step adds to its page name (e.g. zip, confirm).
 * @property value the text joined into the page name
 */
enum class PageNameComponent(val value: String) {
    ZIP("zip"),
    DEVICE("device"),
    CONFIRM("confirm")
}
