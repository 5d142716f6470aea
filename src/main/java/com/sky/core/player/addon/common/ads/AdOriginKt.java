/*
 * Builds a new AdOrigin of type CSAI from source VAM on every call.
 */
package com.sky.core.player.addon.common.ads;

public abstract class AdOriginKt {

    /** @return an [AdOrigin] with predefined type and source for pre-rolled live ads. */
    public static final AdOrigin livePrerollAdOrigin() { return new AdOrigin(AdType.CSAI, AdSource.VAM); }
}
