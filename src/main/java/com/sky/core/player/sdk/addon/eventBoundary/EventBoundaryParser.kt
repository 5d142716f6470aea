/*
 * Interface with no members, so it serves only as a type.
 */
package com.sky.core.player.sdk.addon.eventBoundary

interface EventBoundaryParser {
}
