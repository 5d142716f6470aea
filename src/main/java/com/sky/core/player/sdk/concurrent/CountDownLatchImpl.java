/*
 * Implements the latch with a ReentrantLock and one Condition that guard a shared count. countDown
 * lowers the count under the lock and wakes every waiter when it reaches zero. await holds the
 * lock and waits on the condition for as long as the count stays above zero, so the calling thread
 * blocks until then.
 */
package com.sky.core.player.sdk.concurrent;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CountDownLatchImpl implements CountDownLatch {
    private int count;
    private final Condition condition;
    private final ReentrantLock lock;

    public CountDownLatchImpl(int initialCount) {
        this.count = initialCount;
        this.lock = new ReentrantLock();
        this.condition = this.lock.newCondition();
        // A negative starting count throws here, so no instance is ever returned with a count
        // below zero.
        if (initialCount < 0) {
            throw new IllegalArgumentException("initialCount < 0");
        }
    }

    @Override
    public void countDown() {
        this.lock.lock();
        try {
            // Only the exact step to zero signals. Extra calls keep lowering the count below zero
            // without signalling again, and waiters still leave because await tests count > 0.
            if (--this.count == 0) {
                this.condition.signalAll();
            }
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public Object await(Continuation<? super Unit> continuation) {
        try {
            this.lock.lock();
            try {
                // The loop rechecks the count after every wakeup, so spurious wakeups go back to
                // waiting. A count already at zero returns at once.
                while (this.count > 0) {
                    this.condition.await();
                }
                return Unit.INSTANCE;
            } finally {
                this.lock.unlock();
            }
        } catch (Throwable throwable) {
            // Any throwable, including an InterruptedException from await, is rethrown unchanged
            // rather than wrapped.
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
