/*
 * Package-level helper whose persistence check always returns false.
 */
package com.sky.core.player.sdk.addon.nielsen.internal;

public abstract class NielsenWrapperProviderKt {
    static final boolean shouldNielsenWrapperPersist() {
        return false;
    }
}
