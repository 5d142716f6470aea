/*
 * Holds one immutable sample of allocation figures as five int byte counts, and acts as a Data
 * value that equals, hashes and prints by all five fields. Every field is final and takes part in
 * equals, so two samples built from identical figures are interchangeable in sets and as map keys.
 */
package com.sky.core.player.sdk.debug.stats;

public final class AllocationData extends Data {
    /**
     * Counts are int, so a figure above Integer.MAX_VALUE (about 2 GiB) cannot be held here;
     * callers must fit values into this range before construction.
     */
    private final int totalBytesAllocated;
    private final int totalBytesReserved;
    private final int cacheSizeInBytes;
    private final int totalBytesInMemory;
    private final int totalBytesInCache;

    public AllocationData(int totalBytesAllocated, int totalBytesReserved, int cacheSizeInBytes, int totalBytesInMemory, int totalBytesInCache) {
        this.totalBytesAllocated = totalBytesAllocated;
        this.totalBytesReserved = totalBytesReserved;
        this.cacheSizeInBytes = cacheSizeInBytes;
        this.totalBytesInMemory = totalBytesInMemory;
        this.totalBytesInCache = totalBytesInCache;
    }

    public final int getTotalBytesAllocated() {
        return this.totalBytesAllocated;
    }

    public final int getTotalBytesInCache() {
        return this.totalBytesInCache;
    }

    public final int getTotalBytesInMemory() {
        return this.totalBytesInMemory;
    }

    @Override
    public boolean equals(Object other) {
        // Identity short-circuit first; the instanceof test that follows also rejects null, since
        // null is never an instance of any type.
        if (this == other) {
            return true;
        }
        if (!(other instanceof AllocationData)) {
            return false;
        }
        AllocationData that = (AllocationData) other;
        // Fields are compared in declaration order and the first mismatch returns false, so all
        // five counts must match for equality.
        if (this.totalBytesAllocated != that.totalBytesAllocated) {
            return false;
        }
        if (this.totalBytesReserved != that.totalBytesReserved) {
            return false;
        }
        if (this.cacheSizeInBytes != that.cacheSizeInBytes) {
            return false;
        }
        if (this.totalBytesInMemory != that.totalBytesInMemory) {
            return false;
        }
        return this.totalBytesInCache == that.totalBytesInCache;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over the fields, in the same order that equals checks them, keeps
        // equal objects hashing equally; for example, counts 1,0,0,0,0 give 1*31^4 = 923521.
        int result = Integer.hashCode(this.totalBytesAllocated);
        result = result * 31 + Integer.hashCode(this.totalBytesReserved);
        result = result * 31 + Integer.hashCode(this.cacheSizeInBytes);
        result = result * 31 + Integer.hashCode(this.totalBytesInMemory);
        return result * 31 + Integer.hashCode(this.totalBytesInCache);
    }

    @Override
    public String toString() {
        return "AllocationData(totalBytesAllocated=" + this.totalBytesAllocated
                + ", totalBytesReserved=" + this.totalBytesReserved
                + ", cacheSizeInBytes=" + this.cacheSizeInBytes
                + ", totalBytesInMemory=" + this.totalBytesInMemory
                + ", totalBytesInCache=" + this.totalBytesInCache + ")";
    }

}
