// Stand-in for the consent SDK's group sync (com.lansano.otpublishers, an outside SDK that no
// registry serves): a(groups, ...) saves each group's consent status for the default user, by the
// group's "CustomGroupId", as 1 (consent given) or 0, in the "OT_GROUP_STATUS" JSON object.
package com.lansano.otpublishers.headless.Internal.Helper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lansano.otpublishers.headless.Internal.Preferences.UserPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsSyncer {
    public static final String KEY_GROUP_STATUS = "OT_GROUP_STATUS";

    @NonNull
    private final UserPreferences userPreferences;

    public GroupsSyncer(@NonNull Context context) {
        userPreferences = new UserPreferences(context, "OTT_DEFAULT_USER");
    }

    public void a(@NonNull JSONArray groups, boolean overrideStored, @NonNull JSONObject overrides) throws JSONException {
        String stored = userPreferences.b().getString(KEY_GROUP_STATUS, null);
        JSONObject status = stored != null && !overrideStored ? new JSONObject(stored) : new JSONObject();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            String id = group.optString("CustomGroupId");
            if (id.isEmpty()) {
                continue;
            }
            int value = overrides.has(id) ? overrides.getInt(id) : group.optInt("Status", status.optInt(id, 0));
            status.put(id, value);
        }
        userPreferences.b().edit().putString(KEY_GROUP_STATUS, status.toString()).apply();
    }
}
