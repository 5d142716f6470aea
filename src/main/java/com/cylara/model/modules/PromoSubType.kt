/*
 * Pairs each promo size with its lowercase string form, "medium" or "large".
 */
package com.cylara.model.modules

enum class PromoSubType(val value: String) {
    MEDIUM("medium"),
    LARGE("large")
}
