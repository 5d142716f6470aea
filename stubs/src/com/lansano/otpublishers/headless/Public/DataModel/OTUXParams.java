// Stand-in for the consent SDK's UX parameters (com.lansano.otpublishers, an outside SDK that no
// registry serves): the UX parameter JSON and an optional SDK theme override.
package com.lansano.otpublishers.headless.Public.DataModel;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class OTUXParams {
    @Nullable
    private final JSONObject uxParam;
    @Nullable
    private final String otSdkTheme;

    public OTUXParams(@Nullable JSONObject uxParam, @Nullable String otSdkTheme) {
        this.uxParam = uxParam;
        this.otSdkTheme = otSdkTheme;
    }

    @Nullable
    public JSONObject getUxParam() {
        return uxParam;
    }

    @Nullable
    public String getOTSDKTheme() {
        return otSdkTheme;
    }
}
