/*
 * Immutable sample of four buffer durations in milliseconds, used as a Data value whose equality,
 * hash and text form cover all four longs. No relation between the fields is enforced: a buffer
 * outside min and max, or a negative value, is stored unchanged.
 */
package com.sky.core.player.sdk.debug.stats;

public final class BufferHealthData extends Data {
    private final long bufferInMs;
    private final long minBufferInMs;
    private final long maxBufferInMs;
    private final long limitedBufferInMs;

    /**
     * Arguments are stored in the order buffer, min, max, limited; swapping two long arguments
     * still compiles, so call sites must keep this order.
     */
    public BufferHealthData(long bufferInMs, long minBufferInMs, long maxBufferInMs, long limitedBufferInMs) {
        this.bufferInMs = bufferInMs;
        this.minBufferInMs = minBufferInMs;
        this.maxBufferInMs = maxBufferInMs;
        this.limitedBufferInMs = limitedBufferInMs;
    }

    public final long getBufferInMs() {
        return this.bufferInMs;
    }

    public final long getLimitedBufferInMs() {
        return this.limitedBufferInMs;
    }

    public final long getMaxBufferInMs() {
        return this.maxBufferInMs;
    }

    public final long getMinBufferInMs() {
        return this.minBufferInMs;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BufferHealthData)) {
            return false;
        }
        BufferHealthData that = (BufferHealthData) other;
        // Equality needs all four durations to match exactly, and the instanceof check above
        // already returns false for null.
        if (this.bufferInMs != that.bufferInMs) {
            return false;
        }
        if (this.minBufferInMs != that.minBufferInMs) {
            return false;
        }
        if (this.maxBufferInMs != that.maxBufferInMs) {
            return false;
        }
        return this.limitedBufferInMs == that.limitedBufferInMs;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds each long as its high 32 bits XOR its low 32 bits before the
        // combine; bufferInMs 5000 with the others zero gives 5000*31^3 = 148955000.
        int result = Long.hashCode(this.bufferInMs);
        result = result * 31 + Long.hashCode(this.minBufferInMs);
        result = result * 31 + Long.hashCode(this.maxBufferInMs);
        return result * 31 + Long.hashCode(this.limitedBufferInMs);
    }

    @Override
    public String toString() {
        return "BufferHealthData(bufferInMs=" + this.bufferInMs
                + ", minBufferInMs=" + this.minBufferInMs
                + ", maxBufferInMs=" + this.maxBufferInMs
                + ", limitedBufferInMs=" + this.limitedBufferInMs + ")";
    }

}
