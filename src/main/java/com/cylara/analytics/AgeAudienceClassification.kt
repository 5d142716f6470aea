package com.cylara.analytics

/**
 * Audience buckets derived from age signals.
 */
enum class AgeAudienceClassification {
    UNDER_18,
    ADULT,
    /**
     * UNKNOWN is also the starting value and the result whenever no override is set.
     */
    UNKNOWN
}
