/*
 * Feature stored under key "5" that carries a sim code and a password read from its JSON object.
 * Both strings are set only through initFromJSON, so they stay null until the parser runs it.
 */
package com.cyratra.android.monitor;

import androidx.annotation.Keep;

import org.json.JSONObject;

/**
 * This class responsible for the simcode change feature, and will give in {@link TBSdkFeature} the needed data
 * for changing simcode on the fly
 */
@Keep
public class TBSimCodeChange extends TBSdkFeature {

    public static final int KEY = 5;

    private static final String PASSWORD = "password";
    private static final String SIM_CODE = "simCode";

    private String password;
    private String simCode;

    public TBSimCodeChange() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonObject) {
        // optString gives an empty string, never null, for a missing field.
        simCode = jsonObject.optString(SIM_CODE);
        password = jsonObject.optString(PASSWORD);
    }

    /**
     * simcode.
     */
    public String getSimCode() {
        return simCode;
    }

    /**
     * password.
     */
    public String getPassword() {
        return password;
    }
}
