// Stand-in for the public facade of the audience measurement SDK (com.torvetia.app.sdk, an outside
// SDK that no registry serves). It runs the carried launch measurement (AppLaunchMeasurementManager,
// AppBgFgTransitionNotifier) for its app id and keeps the viewing events of the instance in its
// record store; when "sfcode" names a collection server by address (see AppConfig), the records
// are also sent there by the carried pending uploader. The user's opt-out choice is kept in
// preferences and, while opted out or disabled, viewing events are not recorded. The opt-out page
// is a small local page whose two links carry the choice as "nielsenappsdk://1" (opt out) and
// "nielsenappsdk://0" (opt back in), the form that the app's opt-out screen hands to userOptOut.
package com.torvetia.app.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONObject;

import java.util.UUID;

public class AppSdk {
    static final String METER_VERSION = "stand-in 1.0";
    static final String OPT_OUT_SCHEME = "nielsenappsdk";
    static final String PREFS = "AppSdkPrefs";
    static final String KEY_OPTED_OUT = "OPTED_OUT";
    static final String KEY_DEVICE_ID = "DEVICE_ID";

    /** Event code passed to the notifier when the configuration has no app id. */
    public static final int EVENT_INVALID_CONFIG = 1;

    private final IAppNotifier notifier;
    private final AppContext appContext;
    private final SharedPreferences prefs;
    private boolean disabled;

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        this.notifier = notifier;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String appId = config != null ? config.optString("appid", "") : "";
        if (appId.isEmpty()) {
            appContext = null;
            notify(EVENT_INVALID_CONFIG, "configuration has no appid");
            return;
        }
        appContext = new AppContext(app, appId, new AppConfig(config));
        SdkUtils.getInstances().put(appId, appContext);
        // The first app id seen becomes the master that receives the launch pings.
        AppLaunchMeasurementManager.initPreferences(app);
        if (!AppLaunchMeasurementManager.hasMasterAppId()) {
            AppLaunchMeasurementManager.saveMasterAppId(appId);
        }
        AppBgFgTransitionNotifier.getInstance().registerObserver(app);
    }

    public static String getMeterVersion() {
        return METER_VERSION;
    }

    public boolean isValid() {
        return appContext != null;
    }

    public void play(String channelInfo) {
        record("play " + channelInfo);
    }

    public void stop() {
        record("stop");
    }

    public void end() {
        record("end");
    }

    public void loadMetadata(String metadata) {
        record("metadata " + metadata);
    }

    public void loadMetadata(JSONObject metadata) {
        record("metadata " + metadata);
    }

    public void setPlayheadPosition(long position) {
        record("playhead " + position);
    }

    public void sendID3(String payload) {
        record("id3 " + payload);
    }

    public void appDisableApi(boolean disable) {
        disabled = disable;
        AppLaunchMeasurementManager.setSdkDisabled(disable);
    }

    /** A per-install id, made on first use and kept in preferences. */
    public String getNielsenId() {
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /** The advertising id; the stand-in has none. */
    public String getDeviceId() {
        return null;
    }

    public String userOptOutURLString() {
        String html = "<html><body>"
                + "<p>" + (isOptedOut() ? "Measurement is off." : "Measurement is on.") + "</p>"
                + "<p><a href=\"" + OPT_OUT_SCHEME + "://1\">Opt out</a></p>"
                + "<p><a href=\"" + OPT_OUT_SCHEME + "://0\">Opt in</a></p>"
                + "</body></html>";
        return "data:text/html," + Uri.encode(html);
    }

    /**
     * Takes the URL the opt-out page navigated to: "...://1" opts out, "...://0" opts back in.
     * Returns false, changing nothing, for any other URL.
     */
    public boolean userOptOut(String url) {
        if (url == null || !url.startsWith(OPT_OUT_SCHEME + "://")) {
            return false;
        }
        String choice = url.substring((OPT_OUT_SCHEME + "://").length());
        if (choice.equals("1") || choice.equals("0")) {
            prefs.edit().putBoolean(KEY_OPTED_OUT, choice.equals("1")).apply();
            return true;
        }
        return false;
    }

    boolean isOptedOut() {
        return prefs.getBoolean(KEY_OPTED_OUT, false);
    }

    AppContext getAppContext() {
        return appContext;
    }

    private void record(String event) {
        if (appContext == null || disabled || isOptedOut()) {
            return;
        }
        appContext.getRecordStore().addRecord(event);
    }

    private void notify(int code, String description) {
        AppLogger.log('E', "AppSdk: " + description);
        if (notifier != null) {
            notifier.onAppSdkEvent(SdkUtils.getTimestamp(), code, description);
        }
    }
}
