// Stand-in for the consent SDK's consent store (com.lansano.otpublishers, an outside SDK that no
// registry serves). It reads what the SDK saved for the default user profile; the meanings of the
// one-letter accessors are those their callers give them:
// g() data subject identifier, n() IAB TCF version in force, C() whether IAB TCF applies,
// t() the last downloaded consent data (with "fetch"), u() the name of the sync group,
// j() all groups (JSON text with "Groups"), k() consentable purposes, z() the active vendor list.
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentPreferences {
    public static final String KEY_DATA_SUBJECT_ID = "OT_DATA_SUBJECT_IDENTIFIER";
    public static final String KEY_IAB_VERSION = "OT_IAB_VERSION";
    public static final String KEY_IAB_APPLIES = "OT_IAB_APPLIES";
    public static final String KEY_DOWNLOADED_DATA = "OT_DOWNLOADED_DATA";
    public static final String KEY_SYNC_GROUP = "OT_SYNC_GROUP_NAME";
    public static final String KEY_ALL_GROUPS = "OT_ALL_GROUPS";
    public static final String KEY_CONSENTABLE_PURPOSES = "OTT_IAB_CONSENTABLE_PURPOSES";
    public static final String KEY_VENDOR_LIST = "OT_IAB_ACTIVE_VENDORLIST";

    @NonNull
    private final UserPreferences userPreferences;

    public ConsentPreferences(@NonNull Context context) {
        this(new UserPreferences(context, "OTT_DEFAULT_USER"));
    }

    public ConsentPreferences(@NonNull UserPreferences userPreferences) {
        this.userPreferences = userPreferences;
    }

    private SharedPreferences prefs() {
        return userPreferences.b();
    }

    @Nullable
    public String g() {
        return prefs().getString(KEY_DATA_SUBJECT_ID, null);
    }

    public int n() {
        return prefs().getInt(KEY_IAB_VERSION, 0);
    }

    public boolean C() {
        return prefs().getBoolean(KEY_IAB_APPLIES, false);
    }

    /** The downloaded consent data, or an empty object when none is stored. */
    @NonNull
    public JSONObject t() {
        JSONObject json = json(KEY_DOWNLOADED_DATA);
        return json != null ? json : new JSONObject();
    }

    @Nullable
    public String u() {
        return prefs().getString(KEY_SYNC_GROUP, null);
    }

    @Nullable
    public String j() {
        return prefs().getString(KEY_ALL_GROUPS, null);
    }

    @Nullable
    public JSONObject k() {
        return json(KEY_CONSENTABLE_PURPOSES);
    }

    @Nullable
    public JSONObject z() {
        return json(KEY_VENDOR_LIST);
    }

    @Nullable
    private JSONObject json(String key) {
        String text = prefs().getString(key, null);
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
