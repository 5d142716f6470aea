/*
 * Immutable byte counters for received and sent traffic, exposed only as their sum, while equality
 * and hashing still compare the two counters separately.
 */
package com.sky.core.player.sdk.debug.stats;

public final class NetworkStatsData extends Data {
    private final long receivedInBytes;
    private final long sentInBytes;

    public NetworkStatsData(long receivedInBytes, long sentInBytes) {
        this.receivedInBytes = receivedInBytes;
        this.sentInBytes = sentInBytes;
    }

    public final long getTotalInBytes() {
        // The total is recomputed on each call, so received 300 and sent 200 give 500; a sample
        // split as 400 and 100 has the same total but is still unequal.
        return this.receivedInBytes + this.sentInBytes;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NetworkStatsData)) {
            return false;
        }
        NetworkStatsData that = (NetworkStatsData) other;
        if (this.receivedInBytes != that.receivedInBytes) {
            return false;
        }
        return this.sentInBytes == that.sentInBytes;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.receivedInBytes) * 31 + Long.hashCode(this.sentInBytes);
    }

    @Override
    public String toString() {
        return "NetworkStatsData(receivedInBytes=" + this.receivedInBytes + ", sentInBytes=" + this.sentInBytes + ")";
    }

}
