// Stand-in for the consent SDK's preference store (com.lansano.otpublishers, an outside SDK that
// no registry serves): b() is the SDK's own shared preferences file.
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class PreferencesManager {
    static final String FILE = "OTT_PREFERENCES";

    @NonNull
    private final Context context;

    public PreferencesManager(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @NonNull
    public SharedPreferences b() {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The same preferences as b(). */
    @NonNull
    public SharedPreferences getSharedPreferences() {
        return b();
    }
}
