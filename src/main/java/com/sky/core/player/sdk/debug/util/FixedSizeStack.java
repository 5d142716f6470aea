/*
 * Stack that holds at most maxSize entries by discarding from the bottom, at index 0, whenever a
 * push would go past the limit.
 */
package com.sky.core.player.sdk.debug.util;

import java.util.Stack;

public final class FixedSizeStack<T> extends Stack<T> {
    private final int maxSize;

    public FixedSizeStack(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getSize() {
        return super.size();
    }

    // Drops the oldest entries until there is room for the new one.
    @Override
    public T push(T item) {
        // With maxSize 3 holding a,b,c, pushing d first removes a, leaving b,c,d with d on top.
        while (this.size() >= this.maxSize) {
            this.remove(0);
        }
        return super.push(item);
    }

    @Override
    public final T remove(int index) {
        return this.removeAt(index);
    }

    public T removeAt(int index) {
        return super.remove(index);
    }

    @Override
    public final int size() {
        return this.getSize();
    }

}
