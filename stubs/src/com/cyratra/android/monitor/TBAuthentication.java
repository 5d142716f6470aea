// Stand-in for a part of the content-widget SDK (com.cyratra.android, an outside SDK that no
// registry serves): the monitor feature (key 0) that carries the
// password the SDK monitor sends, read from its JSON object.
package com.cyratra.android.monitor;

import org.json.JSONObject;

public class TBAuthentication extends TBSdkFeature {
    public static final int KEY = TBSdkFeatureType.AUTHENTICATION;

    private String password;

    public TBAuthentication() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonObject) {
        password = jsonObject.optString("password");
    }

    public String getPassword() {
        return password;
    }
}
