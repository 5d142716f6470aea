// Stand-in for the consent SDK's common helpers (com.lansano.otpublishers, an outside SDK that no
// registry serves). d(String) and isNullOrEmpty reject a null, empty or blank string; a(String,
// int) is a string's length, or the fallback for a rejected string; a(Context, JSONObject) and
// d(Context, String) save the UX parameters and the SDK theme override; b(Context, id) clears the
// default user's saved consent data when it belongs to that data subject.
package com.lansano.otpublishers.headless.Internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.Internal.Preferences.ConsentPreferences;
import com.lansano.otpublishers.headless.Internal.Preferences.PreferencesManager;
import com.lansano.otpublishers.headless.Internal.Preferences.UserPreferences;

import org.json.JSONObject;

public class OTCommonUtils {

    public static boolean d(@Nullable String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNullOrEmpty(@Nullable String value) {
        return d(value);
    }

    public static int a(@Nullable String value, int fallback) {
        return d(value) ? fallback : value.length();
    }

    public static void a(@NonNull Context context, @NonNull JSONObject uxParams) {
        new PreferencesManager(context).b().edit().putString("OTT_UX_PARAMS_JSON", uxParams.toString()).apply();
    }

    public static void d(@NonNull Context context, @NonNull String sdkTheme) {
        new PreferencesManager(context).b().edit().putString("OT_UX_SDK_THEME", sdkTheme).apply();
    }

    public boolean b(@NonNull Context context, @Nullable String dataSubjectIdentifier) {
        if (d(dataSubjectIdentifier)) {
            return false;
        }
        UserPreferences user = new UserPreferences(context, "OTT_DEFAULT_USER");
        if (!dataSubjectIdentifier.equals(new ConsentPreferences(user).g())) {
            return false;
        }
        SharedPreferences prefs = user.b();
        return prefs.edit().clear().commit();
    }
}
