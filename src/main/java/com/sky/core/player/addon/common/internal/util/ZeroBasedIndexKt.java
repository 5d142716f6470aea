/*
 * Subtracts one with no range check: 1 gives 0, 0 gives -1.
 */
package com.sky.core.player.addon.common.internal.util;

public abstract class ZeroBasedIndexKt {
    /** Converts a one-based index to a zero-based one. */
    public static final int zeroBasedIndex(int index) { return index - 1; }
}
