/*
 * Abstract timed event that keeps its start and end times as raw, unparsed strings and exposes no
 * accessors.
 */
package com.sky.core.player.sdk.addon.ttml;

public abstract class TTMLEvent {
    private final String endTime;
    private final String startTime;

    public TTMLEvent(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
