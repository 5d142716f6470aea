/*
 * Abstract type combining Addon and AdListener; implementations must satisfy both.
 */
package com.sky.core.player.sdk.addon.eventBoundary;

import com.sky.core.player.addon.common.Addon;
import com.sky.core.player.addon.common.ads.AdListener;

public abstract class EventBoundaryAddon implements Addon, AdListener {
}
