/*
 * Factory contract: createAddon builds an Addon from the given DI container.
 */
package com.sky.core.player.addon.common;

import org.kodein.di.DI;

/**
 * Implement this interface to provide your custom addon
 */
public interface AddonConfiguration {
    Addon createAddon(DI diInstance);
}
