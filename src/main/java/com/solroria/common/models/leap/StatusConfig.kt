/*
 * Holds the message, image and URL strings shown for each event state: embargo, upcoming,
 * scheduled, expired, post-event, undefined and unauthenticated. Post-event carries only a
 * message.
 */
package com.solroria.common.models.leap

/**
 * Every property is a nullable var defaulting to null, so an empty instance is valid and fields
 * can be changed after construction.
 */
data class StatusConfig (
    var embargoEventMessage: String? = null,
    var embargoEventImage: String? = null,
    var embargoEventUrl: String? = null,
    var upcomingEventImage: String? = null,
    var upcomingEventUrl: String? = null,
    var upcomingEventMessage: String? = null,
    var scheduledEventImage: String? = null,
    var scheduledEventMessage: String? = null,
    var expiredEventImage: String? = null,
    var expiredEventMessage: String? = null,
    var postEventMessage: String? = null,
    var undefinedEventImage: String? = null,
    var undefinedEventMessage: String? = null,
    var unauthenticatedEventMessage: String? = null,
    var unauthenticatedEventImage: String? = null,
    var scheduledEvenUrl: String? = null,
    var expiredEventUrl: String? = null,
    var undefinedEventUrl: String? = null,
    var unauthenticatedEventUrl: String? = null
)
