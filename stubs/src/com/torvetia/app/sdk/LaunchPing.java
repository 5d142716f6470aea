// Stand-in for the audience measurement SDK's launch ping record (com.torvetia.app.sdk, an outside
// SDK that no registry serves): one session's duration in seconds, its crash flag and its time
// stamp; toString gives the JSON form that is handed to the record store.
package com.torvetia.app.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class LaunchPing {
    private long totalDuration;
    private int anomalyFlag;
    private long timestamp;

    void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    void setAnomalyFlag(int anomalyFlag) {
        this.anomalyFlag = anomalyFlag;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    long getTotalDuration() {
        return totalDuration;
    }

    int getAnomalyFlag() {
        return anomalyFlag;
    }

    long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .put("totalduration", totalDuration)
                    .put("crashflag", anomalyFlag)
                    .put("timestamp", timestamp)
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
