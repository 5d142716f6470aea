// Stand-in for the public facade of the consent SDK (com.lansano.otpublishers, an outside SDK that
// no registry serves). The real SDK downloads the publisher's consent data (banner, preference
// centre, groups) from its CDN and shows its own screens. There is no such CDN here: the stand-in
// works from consent data already saved for the default user (ConsentPreferences.t(), with the
// parts "preferenceCenter", "domainData", "location" and "consentScript"), so startSDK succeeds
// only when such data is saved and reports a failure otherwise. The preference centre screens are
// not part of the stand-in: setupUI and showPreferenceCenterUI log that they have nothing to show.
package com.lansano.otpublishers.headless.Public;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.Preferences.ConsentPreferences;
import com.lansano.otpublishers.headless.Public.DataModel.OTGeolocationModel;
import com.lansano.otpublishers.headless.Public.Response.OTResponse;

import org.json.JSONObject;

public class OTPublishersHeadlessSDK {
    private static final String TAG = "ConsentSDK";
    private static int logLevel = 0;

    @NonNull
    private final ConsentPreferences consentPreferences;

    public OTPublishersHeadlessSDK(@NonNull Context context) {
        consentPreferences = new ConsentPreferences(context);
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
        OTLogger.debug(TAG, "setupUI(" + uiType + "): the stand-in has no consent screens");
    }

    public void showPreferenceCenterUI(@NonNull FragmentActivity activity) {
        OTLogger.debug(TAG, "showPreferenceCenterUI: the stand-in has no consent screens");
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
