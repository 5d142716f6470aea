/*
 * Empty abstract base type with no members; all content comes from subclasses.
 */
package com.sky.core.player.sdk.common;

public abstract class RevokedDevice {
}
