// Stand-in for the public facade of the consent SDK (com.lansano.otpublishers, an outside SDK that
// no registry serves). The real SDK downloads the publisher's consent data (banner, preference
// centre, groups) from its CDN and shows its own screens. There is no such CDN here: the stand-in
// works from consent data already saved for the default user (ConsentPreferences.t(), with the
// parts "preferenceCenter", "domainData", "location" and "consentScript"), so startSDK succeeds
// only when such data is saved and reports a failure otherwise. The SDK's own preference centre
// screens are not part of the stand-in: showPreferenceCenterUI shows a plain dialog listing the
// consent groups of domainData ("Groups": CustomGroupId, GroupName, Status = default consent) with
// their saved consent; saving it ("SaveButtonText" of preferenceCenter, else "Save") stores each
// group's consent and broadcasts each changed one within the app, as the SDK does: the action is
// the group id and the extra OTT_EVENT_STATUS is 1 (consent given) or 0 (withdrawn).
// When domainData names the groups whose withdrawal opts out of the sale of data
// ("CcpaOptOutGroupIds", as the publisher's CCPA set-up does; "CcpaLspa" true if LSPA covered),
// the SDK keeps the IAB US privacy string in the app's default preferences (IABUSPrivacy_String
// and its GPP section IABGPP_6_String), at start and on every save, as the real SDK does.
package com.lansano.otpublishers.headless.Public;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.Preferences.ConsentPreferences;
import com.lansano.otpublishers.headless.Internal.Preferences.UserPreferences;
import com.lansano.otpublishers.headless.Public.DataModel.OTGeolocationModel;
import com.lansano.otpublishers.headless.Public.Response.OTResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OTPublishersHeadlessSDK {
    private static final String TAG = "ConsentSDK";
    private static int logLevel = 0;
    /** The consent of each group, as saved from the preference centre (JSON: group id to 0/1). */
    static final String KEY_GROUP_CONSENT = "OT_GROUP_CONSENT";
    static final String EVENT_STATUS_KEY = "OTT_EVENT_STATUS";

    @NonNull
    private final Context context;
    @NonNull
    private final ConsentPreferences consentPreferences;
    @NonNull
    private final UserPreferences userPreferences;

    public OTPublishersHeadlessSDK(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        userPreferences = new UserPreferences(this.context, "OTT_DEFAULT_USER");
        consentPreferences = new ConsentPreferences(userPreferences);
    }

    /** Log level of the SDK's console logs (3 and above: debug). */
    public static void enableOTSDKLog(int level) {
        logLevel = level;
    }

    public void startSDK(@NonNull String domain, @NonNull String appId, @NonNull String language,
                         @Nullable OTSdkParams params, @NonNull OTCallback callback) {
        if (logLevel >= 3) {
            OTLogger.debug(TAG, "start for " + appId + " from " + domain + " in " + language);
        }
        if (consentPreferences.t().length() > 0) {
            saveUsPrivacy();
            callback.onSuccess(new OTResponse(true, "saved consent data used"));
        } else {
            callback.onFailure(new OTResponse(false, "no consent data could be downloaded from " + domain));
        }
    }

    @Nullable
    public JSONObject getPreferenceCenterData() {
        return consentPreferences.t().optJSONObject("preferenceCenter");
    }

    public void setupUI(@NonNull FragmentActivity activity, int uiType) {
        OTLogger.debug(TAG, "setupUI(" + uiType + "): the stand-in's preference centre needs no set-up");
    }

    public void showPreferenceCenterUI(@NonNull FragmentActivity activity) {
        JSONObject preferenceCenter = getPreferenceCenterData();
        JSONArray groups = getDomainGroupData().optJSONArray("Groups");
        if (preferenceCenter == null || groups == null || groups.length() == 0) {
            OTLogger.debug(TAG, "showPreferenceCenterUI: no consent groups downloaded");
            return;
        }
        final String[] ids = new String[groups.length()];
        final String[] names = new String[groups.length()];
        final boolean[] checked = new boolean[groups.length()];
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            ids[i] = group != null ? group.optString("CustomGroupId") : "";
            names[i] = group != null ? group.optString("GroupName", ids[i]) : "";
            checked[i] = consentOf(ids[i]) == 1;
        }
        new AlertDialog.Builder(activity)
                .setTitle(preferenceCenter.optString("MainText", null))
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(preferenceCenter.optString("SaveButtonText", "Save"),
                        (dialog, which) -> saveConsent(activity, ids, checked))
                .show();
    }

    /** 1 consent given, 0 withdrawn (saved, else the group's default Status), -1 no such group. */
    private int consentOf(@NonNull String groupId) {
        JSONObject saved = savedConsent();
        if (saved.has(groupId)) {
            return saved.optInt(groupId);
        }
        JSONArray groups = getDomainGroupData().optJSONArray("Groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            if (group != null && groupId.equals(group.optString("CustomGroupId"))) {
                return group.optInt("Status", 0);
            }
        }
        return -1;
    }

    private void saveConsent(Context sender, String[] ids, boolean[] checked) {
        JSONObject saved = savedConsent();
        List<Intent> changes = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            int status = checked[i] ? 1 : 0;
            if (consentOf(ids[i]) != status) {
                changes.add(new Intent(ids[i]).setPackage(sender.getPackageName()).putExtra(EVENT_STATUS_KEY, status));
            }
            try {
                saved.put(ids[i], status);
            } catch (JSONException e) {
                OTLogger.debug(TAG, "consent of " + ids[i] + " not saved");
            }
        }
        userPreferences.b().edit().putString(KEY_GROUP_CONSENT, saved.toString()).apply();
        saveUsPrivacy();
        for (Intent change : changes) {
            sender.sendBroadcast(change);
        }
    }

    /** "1" notice given, opted out (Y if any opt-out group is withdrawn), LSPA covered. */
    private void saveUsPrivacy() {
        JSONObject domainData = getDomainGroupData();
        JSONArray optOutGroups = domainData.optJSONArray("CcpaOptOutGroupIds");
        if (optOutGroups == null) {
            return;
        }
        boolean optedOut = false;
        for (int i = 0; i < optOutGroups.length(); i++) {
            optedOut |= consentOf(optOutGroups.optString(i)) == 0;
        }
        String usPrivacy = "1Y" + (optedOut ? "Y" : "N") + (domainData.optBoolean("CcpaLspa") ? "Y" : "N");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("IABUSPrivacy_String", usPrivacy).putString("IABGPP_6_String", usPrivacy).apply();
    }

    @NonNull
    private JSONObject savedConsent() {
        String text = userPreferences.b().getString(KEY_GROUP_CONSENT, null);
        try {
            return text != null ? new JSONObject(text) : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @NonNull
    public JSONObject getDomainGroupData() {
        JSONObject domainData = consentPreferences.t().optJSONObject("domainData");
        return domainData != null ? domainData : new JSONObject();
    }

    @Nullable
    public String getOTConsentJSForWebView() {
        String script = consentPreferences.t().optString("consentScript", "");
        return script.isEmpty() ? null : script;
    }

    @Nullable
    public OTGeolocationModel getLastDataDownloadedLocation() {
        JSONObject location = consentPreferences.t().optJSONObject("location");
        if (location == null) {
            return null;
        }
        return new OTGeolocationModel(location.optString("country"));
    }
}
