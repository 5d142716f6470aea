/*
 * Feature under key "7" that reads a height and width as layout sizes through
 * MonitorUtils.stringToSize.
 */
package com.cyratra.android.monitor;

import androidx.annotation.Keep;

import com.cyratra.android.utils.MonitorUtils;

import org.json.JSONObject;

/**
 * This class responsible for the layoutParams change feature, and will give in {@link TBSdkFeature} the needed data
 */
@Keep
public class TBWidgetLayoutParamsChange extends TBSdkFeature {

    public static final int KEY = 7;

    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";

    private int height;
    private int width;

    public TBWidgetLayoutParamsChange() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonObject) {
        // Example: "match_parent" becomes -1, "300" becomes 300, and a missing field becomes 0. A
        // non-numeric value throws, and setFeature then skips this feature.
        height = MonitorUtils.stringToSize(jsonObject.optString(HEIGHT));
        width = MonitorUtils.stringToSize(jsonObject.optString(WIDTH));
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
