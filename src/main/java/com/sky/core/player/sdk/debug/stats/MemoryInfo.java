/*
 * Immutable pair of total and used memory with a derived usage percentage; it does not extend
 * Data, so it cannot be passed where a Stack of Data is expected.
 */
package com.sky.core.player.sdk.debug.stats;

public final class MemoryInfo {
    private final long total;
    private final long used;

    public MemoryInfo(long total, long used) {
        this.total = total;
        this.used = used;
    }

    /**
     * Computes used*100/total in float; used 512 of total 2048 gives 25.0. A total of 0 yields
     * Infinity, or NaN when used is also 0, because float division never throws.
     */
    public final float getPercentage() {
        return ((float)this.used * 100f) / (float)this.total;
    }

    public final long getTotal() {
        return this.total;
    }
    public final long getUsed() {
        return this.used;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MemoryInfo)) {
            return false;
        }
        MemoryInfo that = (MemoryInfo) other;
        if (this.total != that.total) {
            return false;
        }
        return this.used == that.used;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.total) * 31 + Long.hashCode(this.used);
    }

    @Override
    public String toString() {
        return "MemoryInfo(total=" + this.total + ", used=" + this.used + ")";
    }
}
