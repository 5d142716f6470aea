// Stand-in for the audience measurement SDK's utilities (com.torvetia.app.sdk, an outside SDK that
// no registry serves): the registry of SDK instances by app id, clocks, unique ids, and the
// encoding of values stored in preferences (Base64 of the UTF-8 text). An instance answers the
// pending uploader's questions for one SDK instance: network, requests in flight, opt-out.
package com.torvetia.app.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

final class SdkUtils {
    /** Launch pings older than this are dropped from storage (the stand-in keeps a week). */
    static final long PING_RETENTION_SECONDS = 7L * 24L * 60L * 60L;

    private static final HashMap<String, AppContext> instances = new HashMap<>();

    private final AppContext appContext;

    SdkUtils(AppContext appContext) {
        this.appContext = appContext;
    }

    boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** The stand-in sends every ping through the pending table: no request runs in the foreground. */
    boolean hasForegroundRequest() {
        return false;
    }

    /** The user's choice taken by AppSdk.userOptOut. */
    boolean isOptedOut() {
        return appContext.getContext().getSharedPreferences(AppSdk.PREFS, Context.MODE_PRIVATE)
                .getBoolean(AppSdk.KEY_OPTED_OUT, false);
    }

    /** Adds the user's opt-out id and limit-ad-tracking flag to a parsed ping. */
    String appendOptOut(String ping, String userOptOutId, int limitAd) {
        return ping + "&useroptout=" + android.net.Uri.encode(userOptOutId) + "&limitad=" + limitAd;
    }

    /** Gives the processor the instance's app id before parsing. */
    static void prepareProcessor(AppContext appContext, NolPing processor) {
        try {
            processor.addParams(new org.json.JSONObject().put("appid", appContext.getAppId()));
        } catch (org.json.JSONException e) {
            AppLogger.log('E', "app id not given to the ping processor", e);
        }
    }

    /** Send time of pings, in seconds (UTC). */
    static long getCurrentTime() {
        return getTimestamp();
    }

    /** The stand-in adds no extra parameters to pings. */
    static String getExtraParams() {
        return "";
    }

    static HashMap<String, AppContext> getInstances() {
        return instances;
    }

    /** Wall-clock time in seconds (UTC), the unit of stored ping timestamps. */
    static long getTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }

    static long getCutoffTimestamp() {
        return getTimestamp() - PING_RETENTION_SECONDS;
    }

    /** Wall-clock time in milliseconds, for request events. */
    static long currentTimestamp() {
        return System.currentTimeMillis();
    }

    static String uniqueId() {
        return UUID.randomUUID().toString();
    }

    static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
