/*
 * Empty abstract base type with no members; subclasses supply all content.
 */
package com.sky.core.player.sdk.addon.freewheel;

public abstract class FreewheelConfiguration {
}
