/*
 * Feature under key "2" holding a suspend flag. Besides being parsed from JSON, TBSdkFeature
 * builds one directly with setShouldSuspend(true) as the sole result when authentication fails.
 */
package com.cyratra.android.monitor;

import androidx.annotation.Keep;

import org.json.JSONObject;

/**
 * This class responsible for the monitor suspend feature, and will give in {@link TBSdkFeature} the needed data
 */
@Keep
public class TBSuspendMonitor extends TBSdkFeature {

    public static final int KEY = 2;

    public static final String SHOULD_SUSPEND = "shouldSuspend";
    private boolean shouldSuspend;

    public TBSuspendMonitor() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonObject) {
        // Missing or unreadable values leave the flag false.
        shouldSuspend = jsonObject.optBoolean(SHOULD_SUSPEND);
    }

    public boolean isShouldSuspend() {
        return shouldSuspend;
    }

    public void setShouldSuspend(boolean shouldSuspend) {
        this.shouldSuspend = shouldSuspend;
    }
}
