/*
 * Implementation of EventBoundaryDetector; it declares only an empty companion object.
 */
package com.sky.core.player.sdk.addon.eventBoundary

class EventBoundaryDetectorImpl: EventBoundaryDetector {
    companion object
}
