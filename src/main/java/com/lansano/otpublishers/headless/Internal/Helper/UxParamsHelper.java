/*
 * Forwards caller-supplied UX settings to OTCommonUtils and reads the stored SDK theme back from
 * preferences.
 */
package com.lansano.otpublishers.headless.Internal.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.lansano.otpublishers.headless.Internal.OTCommonUtils;
import com.lansano.otpublishers.headless.Internal.Preferences.PreferencesManager;
import com.lansano.otpublishers.headless.Public.DataModel.OTUXParams;

public class UxParamsHelper {
    /**
     * The result reflects only the UX param: it is true when that param was non-null and
     * forwarded. The theme is forwarded separately when present and never changes the result.
     */
    public boolean applyUxParams(@NonNull Context context, @NonNull OTUXParams otuxParams) {
        boolean appliedUxCompanion = false;
        if (otuxParams.getUxParam() != null) {
            OTCommonUtils.a(context, otuxParams.getUxParam());
            appliedUxCompanion = true;
        }
        if (otuxParams.getOTSDKTheme() != null) {
            OTCommonUtils.d(context, otuxParams.getOTSDKTheme());
        }
        return appliedUxCompanion;
    }

    public String getUxSdkTheme(@NonNull Context context) {
        PreferencesManager manager = new PreferencesManager(context);
        SharedPreferences defaultPrefs = manager.b();
        // Reads OT_UX_SDK_THEME from PreferencesManager.b(). An absent key and a stored value that
        // OTCommonUtils.d rejects both yield "NO_SDK_THEME_OVERRIDE", so callers get that marker
        // rather than an unusable theme.
        String otSdkTheme = defaultPrefs.getString("OT_UX_SDK_THEME", "NO_SDK_THEME_OVERRIDE");
        if (OTCommonUtils.d(otSdkTheme))
            return "NO_SDK_THEME_OVERRIDE";
        return otSdkTheme;
    }
}
