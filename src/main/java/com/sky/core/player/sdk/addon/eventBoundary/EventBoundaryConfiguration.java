/*
 * Abstract supertype with no members; subclasses hold all configuration data.
 */
package com.sky.core.player.sdk.addon.eventBoundary;

public abstract class EventBoundaryConfiguration {
}
