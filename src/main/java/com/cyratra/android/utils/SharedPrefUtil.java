/*
 * Stores the library's small pieces of state as key/value pairs in one private SharedPreferences
 * file: the event queue, cached advertising id, widget size, per-publisher sessions, config, crash
 * info and the FSD values. It also has three readers for the app's default preferences. Every
 * public accessor goes through the private typed get/put helpers, which open the same file via
 * getPreferences and treat a null context as "return the default, skip the write". Most writes use
 * apply, while the crash pair and the FSD string set use commit. A user session pairs a value key
 * with a timestamp key, both suffixed per publisher, and a session read more than an hour after
 * its timestamp comes back as "init".
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.HashSet;
import java.util.Set;

public class SharedPrefUtil {
    private static final String TAG = SharedPrefUtil.class.getSimpleName();

    /**
     * The crash keys are prefixed with the class's simple name, so they sit in the same file as
     * the other keys without clashing with them.
     */
    private static final String LAST_CRASH_MSG = TAG + ".last_crash_detected_msg";
    private static final String LAST_CRASH_TRACE = TAG + ".last_crash_detected_trace";

    /**
     * Name of the private file that getPreferences opens; every key in this class lives here
     * except those read through the default-preference helpers at the end.
     */
    private static final String TABOOLA_SHARED_PREF = "com.cyratra.android.SHARED_PREFERENCES_KEY";
    private static final String EVENT_QUEUE_SHARED_PREF = "com.cyratra.android.event_queue_persistance";
    private static final String ADVERTISING_ID_SHARED_PREFERENCES_KEY = "com.cyratra.android.ADVERTISING_ID_SHARED_PREFERENCES_KEY";
    private static final String FORCED_ADVERTISING_ID_SHARED_PREFERENCES_KEY = "com.cyratra.android.FORCED_ADVERTISING_ID_SHARED_PREFERENCES_KEY";
    private static final String MAX_WIDGET_SIZE_SHARED_PREFS_KEY = "com.cyratra.android.MAX_WIDGET_SIZE_SHARED_PREFS_KEY";
    private static final String API_SESSION_SHARED_PREFS_KEY = "com.cyratra.android.API_SESSION_SHARED_PREFS_KEY";
    private static final String API_SESSION_TIMESTAMP_SHARED_PREFS_KEY = "com.cyratra.android.API_SESSION_TIMESTAMP_SHARED_PREFS_KEY";
    private static final String ISO_CODE = "com.cyratra.android.ISO_CODE";
    /**
     * Returned by getCachedSimCode when no code has been saved or the context is null.
     */
    private static final String UNDEFINED = "undefined";
    private static final String CONFIGURATION_SHARED_PREFS_KEY = "com.cyratra.android.CONFIGURATION_SHARED_PREFS_KEY";
    private static final String CONFIGURATION_PUBLISHER_SHARED_PREFS_KEY = "com.cyratra.android.CONFIGURATION_PUBLISHER_SHARED_PREFS_KEY";
    private static final String CONFIGURATION_UNIQUE_ID = "com.cyratra.android.CONFIGURATION_UNIQUE_ID";

    /**
     * Session value reported when no session is stored or the stored one has expired; see
     * getUserSession.
     */
    private static final String INIT_USER_SESSION = "init";
    // a cached user session is valid for one hour
    private static final long USER_SESSION_EXPIRE_DURATION_MILLISECONDS = 3600000L;

    /**
     * The FSD keys are short names that share the file with the long prefixed keys, so a new key
     * must not reuse any existing string.
     */
    private static final String FSD_SUCCESS_EVENTS_SHARED_PREFS_KEY = "fsdSucc";
    private static final String FSD_FAIL_EVENTS_SHARED_PREFS_KEY = "fsdFail";
    private static final String FSD_NEXT_EVENT_SHARED_PREFS_KEY = "fsdNext";
    private static final String FSD_STATS_ENABLED_KIBANA_EVENTS_SHARED_PREFS_KEY = "fsdStatsKibana";
    private static final String FSD_RETRY_DURATION_SEC_SHARED_PREFS_KEY = "fsdNumOfRetries";
    private static final String FSD_STATS_ENABLED_EVENTS_SHARED_PREFS_KEY = "statsEnabled";
    private static final String FSD_LAST_CHECK_SHARED_PREF_KEY = "fsdTs";
    private static final String FSD_ACTIVE_SHARED_PREF_KEY = "fsdActive";
    private static final String FSD_RESET_SHARED_PREF_KEY = "fsdResetSharedPrefValue";

    /**
     * Goes through the application context, so any context passed in, whether an activity or a
     * service, resolves to the same private file.
     */
    private static SharedPreferences getPreferences(@NonNull Context context) {
        return context.getApplicationContext().getSharedPreferences(TABOOLA_SHARED_PREF, Context.MODE_PRIVATE);
    }

    /**
     * The typed get helpers return the caller's default on a null context instead of failing, so
     * public accessors can accept a possibly null context.
     */
    private static String getString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return getPreferences(context).getString(key, defValue);
    }

    /**
     * The put helpers drop the write on a null context. Otherwise apply updates the in-memory copy
     * at once and writes to disk in the background, so a following get already sees the new value.
     */
    private static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putString(key, value).apply();
    }

    private static int getInt(Context context, String key, int defValue) {
        if (context == null) {
            return defValue;
        }
        return getPreferences(context).getInt(key, defValue);
    }

    private static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putInt(key, value).apply();
    }

    private static long getLong(Context context, String key, long defValue) {
        if (context == null) {
            return defValue;
        }
        return getPreferences(context).getLong(key, defValue);
    }

    private static void putLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putLong(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null) {
            return defValue;
        }
        return getPreferences(context).getBoolean(key, defValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putBoolean(key, value).apply();
    }


    /**
     * Stores the already serialized queue as one string; loadEventsQueue returns null until
     * something has been saved or when the context is null.
     */
    public static void saveEventsQueue(Context context, String queue) {
        putString(context, EVENT_QUEUE_SHARED_PREF, queue);
    }

    public static String loadEventsQueue(Context context) {
        return getString(context, EVENT_QUEUE_SHARED_PREF, null);
    }

    /**
     * Returns null when nothing is cached or the context is null, so callers must handle a missing
     * id.
     */
    public static String getCachedAdvertisingId(Context context) {
        String id = getString(context, ADVERTISING_ID_SHARED_PREFERENCES_KEY, null);
        Logger.d(TAG, "getCachedAdvertisingId :: id = " + id);
        return id;
    }

    public static void setCachedAdvertisingId(Context context, String id) {
        putString(context, ADVERTISING_ID_SHARED_PREFERENCES_KEY, id);
    }

    /**
     * 0 stands for nothing cached and is also returned for a null context.
     */
    public static int getCachedMaxWidgetSize(Context context) {
        int size = getInt(context, MAX_WIDGET_SIZE_SHARED_PREFS_KEY, 0);
        Logger.d(TAG, "getCachedMaxWidgetSize :: Size = " + size);
        return size;
    }

    public static void setCachedMaxWidgetSize(Context context, int size) {
        putInt(context, MAX_WIDGET_SIZE_SHARED_PREFS_KEY, size);
    }

    /**
     * Reads the per-publisher session and its timestamp, and returns "init" once the timestamp is
     * more than one hour old. Example: timestamp 1,000,000 and now 4,600,001 gives 4,600,001 >
     * 4,600,000, so "init". A session whose timestamp was never set has timestamp 0 and is always
     * reported as "init".
     */
    @Nullable
    public static String getUserSession(Context context, String publisher) {
        String userSession = getString(context, API_SESSION_SHARED_PREFS_KEY + getPublisherSuffixKey(publisher), INIT_USER_SESSION);
        long userSessionTimestamp = getUserSessionTimestamp(context, publisher);
        if (System.currentTimeMillis() > (userSessionTimestamp + USER_SESSION_EXPIRE_DURATION_MILLISECONDS)) {
            userSession = INIT_USER_SESSION;
        }
        return userSession;
    }

    /**
     * Only stores the value and leaves the timestamp alone, so callers must also call
     * setUserSessionTimestamp or getUserSession will report "init" once the old timestamp is over
     * an hour old.
     */
    public static void setUserSession(Context context, String apiSession, String publisher) {
        putString(context, API_SESSION_SHARED_PREFS_KEY + getPublisherSuffixKey(publisher), apiSession);
    }

    /**
     * Defaults to 0, which getUserSession treats as long expired.
     */
    public static long getUserSessionTimestamp(Context context, String publisher) {
        return getLong(
                context, API_SESSION_TIMESTAMP_SHARED_PREFS_KEY + getPublisherSuffixKey(publisher), 0);
    }

    public static void setUserSessionTimestamp(Context context, long timeStamp, String publisher) {
        putLong(context, API_SESSION_TIMESTAMP_SHARED_PREFS_KEY + getPublisherSuffixKey(publisher), timeStamp);
    }

    /**
     * Builds the per-publisher key suffix: publisher "abc" gives "_abc". A null publisher gives
     * "_null" through string concatenation, so all null-publisher calls share one key.
     */
    static String getPublisherSuffixKey(String publisher) {
        return "_" + publisher;
    }

    static void saveSimCodeToSharedPreferences(@NonNull Context context, String code) {
        putString(context, ISO_CODE, code);
    }

    static String getCachedSimCode(@NonNull Context context) {
        return getString(context, ISO_CODE, UNDEFINED);
    }

    /**
     * Stores the configuration as one string; getConfig returns null when none is saved. The
     * config publisher id and unique id live under their own keys, and this method does not write
     * them.
     */
    public static void saveConfig(Context context, String config) {
        putString(context, CONFIGURATION_SHARED_PREFS_KEY, config);
    }

    public static String getConfig(Context context) {
        return getString(context, CONFIGURATION_SHARED_PREFS_KEY, null);
    }

    public static void setConfigPublisherId(Context context, String publisher) {
        putString(context, CONFIGURATION_PUBLISHER_SHARED_PREFS_KEY, publisher);
    }

    public static String getConfigPublisherId(Context context) {
        return getString(context, CONFIGURATION_PUBLISHER_SHARED_PREFS_KEY, null);
    }

    /**
     * Uses commit, so each write reaches disk before the call returns. The message and the trace
     * are two separate commits, message first. This method reads getPreferences directly rather
     * than through the helpers, so the context must not be null.
     */
    public static void setLastCrashDetected(@NonNull Context context, String message, String trace) {
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putString(LAST_CRASH_MSG, message).commit();
        prefs.edit().putString(LAST_CRASH_TRACE, trace).commit();
    }

    /**
     * Missing values come back as empty strings, so the pair is returned even when no crash was
     * recorded.
     */
    public static Pair<String, String> getLastCrashDetected(@NonNull Context context) {
        SharedPreferences prefs = getPreferences(context);
        String lastCrashMessage = prefs.getString(LAST_CRASH_MSG, "");
        String lastCrashTrace = prefs.getString(LAST_CRASH_TRACE, "");
        return new Pair<>(lastCrashMessage, lastCrashTrace);
    }

    public static String getConfigUniqueId(@NonNull Context context) {
        return getString(context, CONFIGURATION_UNIQUE_ID, null);
    }

    public static void setConfigUniqueId(@NonNull Context context, String publisher) {
        putString(context, CONFIGURATION_UNIQUE_ID, publisher);
    }

    /**
     * Returns null when the key is absent or the context is null.
     */
    public static String getForceDeviceId(Context context) {
        String forcedAdId = getString(context, FORCED_ADVERTISING_ID_SHARED_PREFERENCES_KEY, null);
        Logger.d(TAG, "getForceDeviceId :: id = " + forcedAdId);
        return forcedAdId;
    }

    // region FSD methods

    public static void setFsdSuccess(Context context, long value) {
        putLong(context, FSD_SUCCESS_EVENTS_SHARED_PREFS_KEY, value);
    }

    /**
     * Each FSD getter takes its default from the caller, which it returns when the key was never
     * written or the context is null.
     */
    public static long getFsdSuccess(Context context, long defaultValue) {
        return getLong(context, FSD_SUCCESS_EVENTS_SHARED_PREFS_KEY, defaultValue);
    }

    public static void setFsdFail(Context context, long value) {
        putLong(context, FSD_FAIL_EVENTS_SHARED_PREFS_KEY, value);
    }

    /**
     * The int default is widened to long for getLong.
     */
    public static long getFsdFail(Context context, int defaultValue) {
        return getLong(context, FSD_FAIL_EVENTS_SHARED_PREFS_KEY, defaultValue);
    }

    public static void setFsdNext(Context context, long value) {
        putLong(context, FSD_NEXT_EVENT_SHARED_PREFS_KEY, value);
    }

    public static long getFsdNext(Context context, long defaultValue) {
        return getLong(context, FSD_NEXT_EVENT_SHARED_PREFS_KEY, defaultValue);
    }

    /**
     * Synchronized on the class together with the other two string-set methods, so one add's read,
     * copy and write cannot interleave with another add or an override. The stored set is copied
     * before adding because SharedPreferences does not allow changing the set instance it returns.
     * A duplicate event is absorbed by the set. commit makes the write synchronous, and any
     * exception is logged and the event is dropped.
     */
    public static synchronized void addFsdStatsKibana(Context context, String event) {
        try {
            if (context == null) {
                Log.d(TAG, "addFsdStatsKibana: context is null.");
                return;
            }
            SharedPreferences prefs = getPreferences(context);
            Set<String> set = prefs.getStringSet(FSD_STATS_ENABLED_KIBANA_EVENTS_SHARED_PREFS_KEY, null);
            if (set == null)
                set = new HashSet<>();
            Set<String> newSet = new HashSet<>(set);
            newSet.add(event);
            prefs.edit().putStringSet(FSD_STATS_ENABLED_KIBANA_EVENTS_SHARED_PREFS_KEY, newSet).commit();
        } catch (Exception e) {
            Logger.d(TAG, "Unable to add kibana stats");
        }
    }

    /**
     * Returns the instance held by SharedPreferences, so callers must not modify it. A null
     * context, a missing key or an exception yields defaultValue.
     */
    public static synchronized Set<String> getFsdStatsKibana(Context context, Set<String> defaultValue) {
        try {
            if (context == null) {
                Log.d(TAG, "getFsdStatsKibana: context is null.");
                return defaultValue;
            }
            SharedPreferences prefs = getPreferences(context);
            Set<String> search = prefs.getStringSet(FSD_STATS_ENABLED_KIBANA_EVENTS_SHARED_PREFS_KEY, defaultValue);
            return search == null ? defaultValue : search;
        } catch (Exception e) {
            Logger.d(TAG, "Unable to get kibana stats");
        }
        return defaultValue;
    }

    /**
     * Replaces the whole stored set. Passing null removes the key, after which getFsdStatsKibana
     * returns its default.
     */
    public static synchronized void overrideFsdStatsKibana(Context context, Set<String> search) {
        try {
            if (context == null) {
                Log.d(TAG, "overrideFsdStatsKibana: context is null.");
                return;
            }
            getPreferences(context).edit().putStringSet(FSD_STATS_ENABLED_KIBANA_EVENTS_SHARED_PREFS_KEY, search).commit();
        } catch (Exception e) {
            Logger.d(TAG, "Unable to override kibana stats");
        }
    }

    public static void setFsdRetry(Context context, int value) {
        putInt(context, FSD_RETRY_DURATION_SEC_SHARED_PREFS_KEY, value);
    }

    public static int getFsdRetries(Context context, int defaultValue) {
        return getInt(context, FSD_RETRY_DURATION_SEC_SHARED_PREFS_KEY, defaultValue);
    }

    public static void setFsdStatsEnabled(Context context, boolean value) {
        putBoolean(context, FSD_STATS_ENABLED_EVENTS_SHARED_PREFS_KEY, value);
    }

    public static boolean getFsdStatsEnabled(Context context, boolean defaultValue) {
        return getBoolean(context, FSD_STATS_ENABLED_EVENTS_SHARED_PREFS_KEY, defaultValue);
    }

    public static long getFsdCheckTimestamp(Context context, long defaultValue) {
        return getLong(context, FSD_LAST_CHECK_SHARED_PREF_KEY, defaultValue);
    }

    public static void setFsdCheckTimestamp(Context context, long value) {
        putLong(context, FSD_LAST_CHECK_SHARED_PREF_KEY, value);
    }

    public static void setIsFSdActive(Context context, boolean isActive) {
        putBoolean(context, FSD_ACTIVE_SHARED_PREF_KEY, isActive);
    }

    public static boolean getIsFSdActive(Context context, boolean defaultValue) {
        return getBoolean(context, FSD_ACTIVE_SHARED_PREF_KEY, defaultValue);
    }

    public static String getFsdResetValue(Context context, String defaultValue) {
        return getString(context, FSD_RESET_SHARED_PREF_KEY, defaultValue);
    }

    public static void setFsdResetValue(Context context, String value) {
        putString(context, FSD_RESET_SHARED_PREF_KEY, value);
    }

    // endregion FSD methods

    static String getStringFromDefaultSharedPref(Context context, String key, String defaultValue) {
        // Reads the app's default preferences, which is a different file from getPreferences. A
        // null context returns the default, and so does any exception, such as a
        // ClassCastException when the key holds another type, after it is logged.
        if (context == null) {
            return defaultValue;
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return defaultValue;
    }

    /**
     * Same null-context and exception fallbacks as getStringFromDefaultSharedPref, for boolean
     * values.
     */
    static boolean getBooleanFromDefaultSharedPref(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return defaultValue;
    }

    /**
     * Same fallbacks again, for int values.
     */
    static int getIntFromDefaultSharedPref(Context context, String key, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return defaultValue;
    }
}
