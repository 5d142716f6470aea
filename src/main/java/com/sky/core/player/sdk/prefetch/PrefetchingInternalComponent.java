/*
 * Prefetching component that also lets callers register a callback for a given event class.
 */
package com.sky.core.player.sdk.prefetch;

import kotlin.jvm.functions.Function1;

// Filename: PrefetchingInternalComponent.java
public interface PrefetchingInternalComponent extends PrefetchingComponent {
    public void registerEvent(Class eventClass, Function1 callback);
}
