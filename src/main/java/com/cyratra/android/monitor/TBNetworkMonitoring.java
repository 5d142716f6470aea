/*
 * Holds one boolean flag parsed from the JSON object stored under key "4" of the feature
 * description. The parser in TBSdkFeature creates it reflectively through the public no-argument
 * constructor and reads KEY by name, so both must stay public.
 */
package com.cyratra.android.monitor;

import androidx.annotation.Keep;

import org.json.JSONObject;

/**
 * This class responsible for the network monitoring feature, and will give in {@link TBSdkFeature} the needed data
 */
@Keep
public class TBNetworkMonitoring extends TBSdkFeature {

    public static final int KEY = 4;
    private static final String SHOULD_MONITOR = "shouldMonitor";
    private boolean shouldMonitor;

    public TBNetworkMonitoring() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonObject) {
        // optBoolean yields false when the flag is absent or unreadable.
        shouldMonitor = jsonObject.optBoolean(SHOULD_MONITOR);
    }

    /**
     * Should start the network monitoring
     */
    public boolean isShouldMonitor() {
        return shouldMonitor;
    }

    /**
     * Should start the network monitoring
     */
    public void setShouldMonitor(boolean shouldMonitor) {
        this.shouldMonitor = shouldMonitor;
    }
}
