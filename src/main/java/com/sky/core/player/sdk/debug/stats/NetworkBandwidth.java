/*
 * Immutable received and sent rates plus a time value, from which a combined bandwidth is derived;
 * it is a plain value type, not a Data subtype.
 */
package com.sky.core.player.sdk.debug.stats;

public final class NetworkBandwidth {
    private final long rxBps;
    private final long txBps;
    private final long time;

    public NetworkBandwidth(long rxBps, long txBps, long time) {
        this.rxBps = rxBps;
        this.txBps = txBps;
        this.time = time;
    }

    // Returns -1 when no positive time span is available.
    public final long getBandwidthBbps() {
        // Sums rx and tx, then divides by time with truncating long division; rx 1000 and tx 500
        // over time 3 give 500, and over time 4 give 375.
        return time > 0 ? (rxBps + txBps) / time : -1;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NetworkBandwidth)) {
            return false;
        }
        NetworkBandwidth that = (NetworkBandwidth) other;
        if (this.rxBps != that.rxBps) {
            return false;
        }
        if (this.txBps != that.txBps) {
            return false;
        }
        return this.time == that.time;
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(this.rxBps);
        result = result * 31 + Long.hashCode(this.txBps);
        return result * 31 + Long.hashCode(this.time);
    }

    @Override
    public String toString() {
        return "NetworkBandwidth(rxBps=" + this.rxBps + ", txBps=" + this.txBps + ", time=" + this.time + ")";
    }

}
