// Stand-in for the consent SDK's group data check (com.lansano.otpublishers, an outside SDK that
// no registry serves): a(json) accepts data that holds a "Groups" array.
package com.lansano.otpublishers.headless.Internal.Models;

import android.content.Context;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class GroupsValidator {
    public GroupsValidator(@NonNull Context context) {
    }

    public boolean a(@NonNull JSONObject json) {
        return json.optJSONArray("Groups") != null;
    }
}
