// Stand-in for the consent SDK's per-profile preferences (com.lansano.otpublishers, an outside SDK
// that no registry serves): each profile name ("OTT_DEFAULT_USER" for the default user) has its own
// shared preferences file, returned by b().
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class UserPreferences {
    @NonNull
    final Context context;
    @NonNull
    final String profile;

    public UserPreferences(@NonNull Context context, @NonNull String profile) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.profile = profile;
    }

    @NonNull
    public SharedPreferences b() {
        return context.getSharedPreferences(PreferencesManager.FILE + "_" + profile, Context.MODE_PRIVATE);
    }
}
