/*
 * Implementation of EventBoundaryParser; it declares only an empty companion object.
 */
package com.sky.core.player.sdk.addon.eventBoundary

class EventBoundaryParserImpl: EventBoundaryParser {
    companion object
}
