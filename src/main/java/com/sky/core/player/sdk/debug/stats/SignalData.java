/*
 * Immutable sample of downstream and upstream rates plus an integer signal strength, stored as a
 * Data value with equality, hash and text form over all three fields. The rates are longs and the
 * strength an int, and nothing bounds or validates any of them.
 */
package com.sky.core.player.sdk.debug.stats;

public final class SignalData extends Data {
    private final long downstreamBps;
    private final long upstreamBps;
    private final int signalStrength;

    /**
     * The two long parameters come first, downstream before upstream, so call sites must not swap
     * them, since both have the same type.
     */
    public SignalData(long downstreamBps, long upstreamBps, int signalStrength) {
        this.downstreamBps = downstreamBps;
        this.upstreamBps = upstreamBps;
        this.signalStrength = signalStrength;
    }

    public final long getDownstreamBps() {
        return this.downstreamBps;
    }

    public final int getSignalStrength() {
        return this.signalStrength;
    }

    public final long getUpstreamBps() {
        return this.upstreamBps;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SignalData)) {
            return false;
        }
        SignalData that = (SignalData) other;
        if (this.downstreamBps != that.downstreamBps) {
            return false;
        }
        if (this.upstreamBps != that.upstreamBps) {
            return false;
        }
        return this.signalStrength == that.signalStrength;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the same 31-multiplier fold in equals order; downstream 2,
        // upstream 1 and strength 0 give (2*31+1)*31 = 1953.
        int result = Long.hashCode(this.downstreamBps);
        result = result * 31 + Long.hashCode(this.upstreamBps);
        return result * 31 + Integer.hashCode(this.signalStrength);
    }

    @Override
    public String toString() {
        return "SignalData(downstreamBps=" + this.downstreamBps
                + ", upstreamBps=" + this.upstreamBps
                + ", signalStrength=" + this.signalStrength + ")";
    }

}
