/*
 * Countdown latch interface for coroutines: await returns once the count has run out, and
 * countDown lowers it. The companion's invoke builds the lock-based implementation with the given
 * starting count, which must not be negative.
 */
package com.sky.core.player.sdk.concurrent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface CountDownLatch {
    Companion Companion_3 = Companion.$$INSTANCE;

    Object await(Continuation<? super Unit> continuation);

    void countDown();

    final class Companion {
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }

        public final CountDownLatch invoke(int i) {
            return new CountDownLatchImpl(i);
        }
    }
}
