/*
 * Holds one event's descriptive and playback settings as a mutable record in which every property
 * is nullable and defaults to null.
 */
package com.solroria.common.models.leap

/**
 * Since every parameter has a default, an instance can be built with no arguments and filled in
 * later; the generated equals and hashCode read all properties, so changing one alters the hash.
 */
data class EventConfig(
    var eventTitle: String?=null,
    var resourceId: String?=null,
    var sport: String?=null,
    var eventTimeOfDay: String?=null,
    var bigEvent: Boolean?=null,
    var olySport: Boolean?=null,
    var cmsEnvironment: String?=null,
    var researchTitle: String?=null,
    var league: String?=null,
    var description: String?=null,
    var provider: String?=null,
    var displayLogo: String?=null,
    var broadcastEvent: Boolean?=null,
    var contentType: String?=null,
    var eventPID: String?=null,
    var eventUID: String?=null,
    var eventStatus: String?=null,
    var rsndma: String?=null,
    var blockMvpdMessage: String?=null,
    var authentication: String?=null,
    var authenticationType: String?=null,
    var cdnToken: Boolean?=null,
    var streamType: String?=null,
    var inPattern: Boolean?=null,
    var timezone: String?=null,
    var dataSources: List<DataSource>?= null
)
