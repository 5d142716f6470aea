/*
 * Abstract supertype with no members; all configuration data lives in subclasses.
 */
package com.sky.core.player.sdk.addon.adbreakpolicy;

public abstract class AdBreakPolicyConfiguration {
}
