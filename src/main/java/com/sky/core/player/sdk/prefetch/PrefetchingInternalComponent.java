/*
 * Prefetching component that also lets callers register a callback for a given event class.
 */
package com.sky.core.player.sdk.prefetch;

import com.comcast.helio.subscription.Event;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Filename: PrefetchingInternalComponent.java
public interface PrefetchingInternalComponent extends PrefetchingComponent {
    public void registerEvent(Class<? extends Event> eventClass, Function1<? super Event, Unit> callback);
}
