/*
 * Immutable pair of float CPU usage figures, one device-wide and one for the app, compared and
 * hashed by value as a Data sample.
 */
package com.sky.core.player.sdk.debug.stats;

public final class CpuData extends Data {
    private final float deviceUsage;
    private final float appUsage;

    public CpuData(float deviceUsage, float appUsage) {
        this.deviceUsage = deviceUsage;
        this.appUsage = appUsage;
    }

    public final float getAppUsage() {
        return this.appUsage;
    }

    public final float getDeviceUsage() {
        return this.deviceUsage;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CpuData)) {
            return false;
        }
        CpuData that = (CpuData) other;
        // Float.compare is used instead of == so that NaN equals NaN and 0.0f differs from -0.0f,
        // which keeps equals consistent with Float.hashCode.
        if (Float.compare(this.deviceUsage, that.deviceUsage) != 0) {
            return false;
        }
        return Float.compare(this.appUsage, that.appUsage) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(this.deviceUsage) * 31 + Float.hashCode(this.appUsage);
    }

    @Override
    public String toString() {
        return "CpuData(deviceUsage=" + this.deviceUsage + ", appUsage=" + this.appUsage + ")";
    }

}
