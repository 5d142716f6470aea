/*
 * Tracks app launch sessions across moves to foreground and background and turns them into stored
 * launch pings. appInForeground and appInBackground record foreground start and end times in the
 * "AppLaunchPrefs" preferences. On the next foreground call, those stored times decide whether to
 * record a first-launch, crash or expired-session ping, or to resume the session. Pings are kept
 * as an encoded JSON array in "AppLaunchParamsPrefs", capped by launchPingLimit and pruned by
 * timestamp. The whole list is handed to the record store of the instance whose app id matches the
 * stored master id. All state is static and shared by every instance in the process.
 */
package com.torvetia.app.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLaunchMeasurementManager {

    /**
     * Null until appInForeground or appInBackground receives a non-null context. appInForeground
     * treats a null value as the first call since the process started, and because both methods
     * set it, a background call made first also suppresses that check.
     */
    private static Context appContext;
    /**
     * Holds "FgStartTime", "FgEndTime", "isCrashed", "SDK_DISABLED" and "APP_LAUNCH_MASTER_ID".
     * Most helpers return quietly while it is null, so initPreferences or a foreground or
     * background call must come first.
     */
    private static SharedPreferences launchPrefs;
    /**
     * Every ping helper re-reads it from appContext before use, so it only caches the last lookup.
     */
    private static SharedPreferences paramsPrefs;
    /**
     * Minutes the app may stay in background before the next foreground counts as a new session.
     */
    private static int sessionTimeoutMinutes = 5;
    /**
     * Maximum number of pings kept under "LaunchParams"; storePingDetails and setLaunchPingLimit
     * keep to it by dropping the oldest entries.
     */
    private static int launchPingLimit = 200;
    /**
     * Stays -1 until the first resume decision, then becomes 1 after an expired session and 0
     * after a restored one.
     */
    private static int sessionState = -1;
    /**
     * Set when a master id is saved before any foreground call has set appContext. The next
     * appInForeground then clears the stored session data and resets this flag.
     */
    private static boolean masterAppIdPending = false;
    /**
     * -1 before any transition, 1 in foreground, 0 in background.
     */
    private static int appState = -1;

    /**
     * Any exception is logged and swallowed, so a failure part way through leaves the stored times
     * as they were at that point.
     */
    static void appInForeground(Context context) {
        try {
            boolean justLaunched = false;
            if(appContext == null) {
                justLaunched = true;
                AppLogger.log('D',"App was killed and relaunched !");
            }

            AppLogger.log('D',"App running in foreground");

            // Set before the context check, so appState reads foreground even when the call
            // returns early.
            appState = 1;

            //Pause all active measurements before launching product
            AppLaunchMeasurementManager.pauseMeasurements();

            if(context == null) {
                AppLogger.log('W',"AppLaunchMeasurementManager :: appInForeground:: Invalid context object passed");
                return;
            }

            // Initialize the context
            appContext = context.getApplicationContext();

            // Elapsed realtime resets on reboot, so stored times only compare meaningfully within
            // one boot. After a reboot ts can be smaller than bgTime, which the expiry check below
            // treats as expired.
            long ts = SystemClock.elapsedRealtime();
            launchPrefs = appContext.getSharedPreferences("AppLaunchPrefs", Context.MODE_PRIVATE);

            // Acted on only after the relaunch cleanup, so a disabled SDK still has its stale
            // session data cleared.
            boolean isDisabled = launchPrefs.getBoolean("SDK_DISABLED", false);

            if(launchPrefs.contains("APP_LAUNCH_DISABLED")) {
                removePreference("APP_LAUNCH_DISABLED");
            }

            //If app is killed (static launch) and relaunched, clear the stored session data and L pings
            //when no master id is stored yet or it was stored before the relaunch.
            if(justLaunched && (!hasMasterAppId() || masterAppIdPending)) {
                AppLogger.log('D',"Deleting the L pings generated when DCR Static Launch master app id instance is not created ...");
                // Removes both times, the crash flag and the stored pings, so the branches below
                // see no times and take the first-launch path.
                clearSessionData();
            }

            // Reset on every foreground call, so the flag only affects the first call after it was
            // set.
            if(masterAppIdPending) {
                masterAppIdPending = false;
            }

            if(isDisabled) {
                AppLogger.log('D',"DCR Static AppStart product is disabled !");
                return;
            }

            // -1 means the time is not stored; clearSessionTimes brings the keys back to these
            // defaults.
            long fgTime = launchPrefs.getLong("FgStartTime", -1L);
            long bgTime = launchPrefs.getLong("FgEndTime", -1L);
            // Holds true from a foreground save until the matching background save, so true here
            // means the last session never reached background.
            boolean isCrashed = launchPrefs.getBoolean("isCrashed", false);

            // First launch or after clearing: stores a zero-duration ping with crashflag 0, marks
            // a new session as open, and sends the whole stored list.
            if(fgTime == -1L && bgTime == -1L) {
                //No session times stored yet
                createPing(0L, false);
                ArrayList<LaunchPing> pings = AppLaunchMeasurementManager.readPingDetails();
                saveSessionTimestamp(true, ts, true);
                AppLaunchMeasurementManager.sendLaunchPingsToMaster(pings);
            } else if(fgTime != -1L && isCrashed) {
                //crashed-resume case

                createPing(0L, true);
                // The lost session has no end time, so its ping carries duration 0 and crashflag
                // 1. The old times are removed before the new start is saved, so no stale
                // FgEndTime remains.
                ArrayList<LaunchPing> pings = AppLaunchMeasurementManager.readPingDetails();
                AppLaunchMeasurementManager.clearSessionTimes();
                saveSessionTimestamp(true, ts, true);
                AppLaunchMeasurementManager.sendLaunchPingsToMaster(pings);
            } else if(fgTime != -1L && bgTime != -1L) {
                // Regular resume case
                long sessionTimeoutInSeconds = AppLaunchMeasurementManager.sessionTimeoutMinutes * 60L;
                // Seconds since the last background save. With a 5-minute timeout (300 s), bgTime
                // 1,000,000 and ts 1,400,000 give 400 s and the session expires; ts 1,200,000
                // gives 200 s and the session is restored.
                long offlineDuration = (ts - bgTime) / 1000L;

                // A negative value means ts lies before bgTime, for example after the clock reset
                // on reboot, and is also counted as expired.
                if(offlineDuration > sessionTimeoutInSeconds || offlineDuration <= -1L) {
                    // Session expires
                    AppLaunchMeasurementManager.sessionState = 1;
                    // Length of the finished session. fgTime 400,000 and bgTime 1,000,000 give 600
                    // s, inside the 0 to 86,400 s window, so a ping is stored and sent. A duration
                    // outside the window produces no ping, but the times are still reset below.
                    long totalDuration = (bgTime - fgTime) / 1000L;
                    // Only durations between zero and one day are reported
                    if(totalDuration > -1L && totalDuration <= 24L * 60L * 60L) {
                        // isCrashed is always false here, because a true value with a start time
                        // already took the crash branch, so these pings carry crashflag 0.
                        AppLaunchMeasurementManager.createPing(totalDuration, isCrashed);
                        AppLaunchMeasurementManager.sendLaunchPingsToMaster(AppLaunchMeasurementManager.readPingDetails());
                    }

                    AppLaunchMeasurementManager.clearSessionTimes();
                    saveSessionTimestamp(true, ts, true);
                } else if(offlineDuration <= sessionTimeoutInSeconds) {
                    // Session restored
                    AppLaunchMeasurementManager.sessionState = 0;
                    // Backdates the new start by the time already spent in foreground, so the
                    // eventual duration leaves out the background gap. Example: fgTime 100,000,
                    // bgTime 160,000 (60 s) and ts 200,000 give a new start of 140,000, and a
                    // background save at 220,000 later yields 80 s.
                    saveSessionTimestamp(true, ts - (bgTime - fgTime), true);
                }
            }

            // Reached from every branch, and also when none matched (an end time without a start,
            // or a start without an end or crash flag). Not reached when disabled, on a null
            // context, or after an exception.
            startInstanceTimers();
        }
        catch (Exception e) {
            AppLogger.log('E',"AppLaunchMeasurementManager :: appInForeground:: Exception occurred" + e.getMessage());
        }
    }

    /**
     * Notifies every record store first. It then stores FgEndTime and clears isCrashed only if a
     * start time exists and the SDK is not disabled.
     */
    static void appInBackground(Context context) {
        AppLogger.log('D',"App going to background");

        // Rejects only a repeat call while already in background (appState 0); the initial -1 is
        // accepted.
        if(AppLaunchMeasurementManager.appState != -1 && AppLaunchMeasurementManager.appState != 1) {
            AppLogger.log('W',"appInBackground() should not be called while it\'s already in background");
            return;
        }

        appState = 0;

        try {
            // Runs before the context check, so record stores are notified even when no timestamp
            // can be stored.
            sendBackgroundEventToSDK();

            if(context == null) {
                AppLogger.log('W',"AppLaunchMeasurementManager :: appInBackground :: Invalid context object passed");
                return;
            }

            appContext = context.getApplicationContext();

            long ts = SystemClock.elapsedRealtime();

            // Saving time stamp
            launchPrefs = appContext.getSharedPreferences("AppLaunchPrefs", Context.MODE_PRIVATE);
            if(launchPrefs == null) {
                return;
            }

            boolean isDisabled = launchPrefs.getBoolean("SDK_DISABLED", false);
            // save the session data only when the foreground time is available
            long fgTime = launchPrefs.getLong("FgStartTime", -1L);
            // Without a start time there is no session to close, and an end time on its own would
            // match none of the foreground branches.
            if(fgTime != -1L && !isDisabled) {
                // Passing false clears isCrashed, so the next foreground takes the regular resume
                // branch.
                saveSessionTimestamp(false, ts, false);
            }
        }
        catch (Exception e) {
            AppLogger.log('E',"AppLaunchMeasurementManager :: appInBackground:: Exception occurred" + e.getMessage());
        }
    }

    /**
     * @param totalduration session duration in seconds
     * @param crashed whether the previous session ended without going to background
     */
    private static void createPing(long totalduration, boolean crashed) {
        JSONObject launchJsonObj = new JSONObject();
        try {
            launchJsonObj.put("totalduration", totalduration);
            launchJsonObj.put("crashflag", crashed ? 1 : 0);
            launchJsonObj.put("timestamp", SdkUtils.getTimestamp());
            // Prunes entries older than the cutoff before appending, so the limit check in
            // storePingDetails counts only the remaining pings.
            AppLaunchMeasurementManager.deleteOldPingDetails();
            AppLaunchMeasurementManager.storePingDetails(launchJsonObj);
        } catch(JSONException e) {
            AppLogger.log('E',"AppLaunchMeasurementManager :: createPing:: JSONException occured" + e.getMessage());
        }
    }

    /**
     * @param isFgTime
     * @param timeStamp
     * @param isActive
     */
    private static void saveSessionTimestamp(boolean isFgTime, long timeStamp, boolean isActive) {
        // Silently skips when launchPrefs was never set.
        if(launchPrefs == null)
            return;

        SharedPreferences.Editor launchSession = launchPrefs.edit();

        if(isFgTime) {
            launchSession.putLong("FgStartTime", timeStamp);
        } else {
            launchSession.putLong("FgEndTime", timeStamp);
        }

        // Stored as "isCrashed": true on every foreground save and false on background saves,
        // which is how a missing background call is later recognised as a crash.
        launchSession.putBoolean("isCrashed", isActive);
        launchSession.apply();
    }

    /**
     * Clear out timestamps for foreground and background
     */
    static void clearSessionTimes() {
        if(launchPrefs == null)
            return;

        SharedPreferences.Editor launchSession = launchPrefs.edit();
        // Removing the keys makes later getLong reads return -1 and the crash flag read false.
        launchSession.remove("FgStartTime");
        launchSession.remove("FgEndTime");
        launchSession.remove("isCrashed");
        launchSession.apply();
    }


    /**
     * @param prefKey to be removed
     */
    static void removePreference(String prefKey) {
        // Requires launchPrefs to be non-null; there is no guard here.
        SharedPreferences.Editor launchSession = launchPrefs.edit();
        launchSession.remove(prefKey);
        launchSession.apply();
    }

    /**
     * Save ping json
     *
     * @param jsonPingData
     *            Details of the ping data in string format compatible with
     *            format JSONObject class
     */
    private static void storePingDetails(JSONObject jsonPingData) {
        // Does nothing until a foreground or background call has set appContext, so pings created
        // before that are not stored.
        if(appContext == null) return;
        paramsPrefs = appContext.getSharedPreferences("AppLaunchParamsPrefs", Context.MODE_PRIVATE);

        JSONArray pingArray = null;
        if(jsonPingData == null || paramsPrefs == null) {
            AppLogger.log('E',"AppLaunchMeasurementManager :: storePingDetails:: Error in storing ping details. Invalid json object / unable to get shared preference object.");
            return;
        }
        try {
            String previousPingStr = paramsPrefs.getString("LaunchParams", null);
            // A missing or empty store starts a fresh one-element array.
            if(previousPingStr == null || previousPingStr.length() == 0) {
                pingArray = new JSONArray();
                pingArray.put(jsonPingData);
                String encodedPings = SdkUtils.encode(pingArray.toString());
                SharedPreferences.Editor launchPingPrefs = paramsPrefs.edit();
                if(launchPingPrefs != null) {
                    launchPingPrefs.putString("LaunchParams", encodedPings);
                    launchPingPrefs.apply();
                }
                return;
            }
            String previousPingStrDecoded = SdkUtils.decode(previousPingStr);
            JSONArray storedPings = new JSONArray(previousPingStrDecoded);

            // An array of launchPingLimit or more entries drops its oldest entries before the
            // append, which keeps the count at the limit. With a limit of 200, 200 stored pings
            // become entries 1 to 199 plus the new one.
            if(storedPings.length() >= launchPingLimit) {
                pingArray = new JSONArray();
                for(int i = storedPings.length() - launchPingLimit + 1; i < storedPings.length(); i++) {
                    pingArray.put(storedPings.get(i));
                }
            } else {
                pingArray = storedPings;
            }

            // Appending at the end keeps the array oldest first, which the trimming here and in
            // setLaunchPingLimit relies on.
            pingArray.put(jsonPingData);
            String encodedPings = SdkUtils.encode(pingArray.toString());
            SharedPreferences.Editor launchPingPrefs = paramsPrefs.edit();
            if(launchPingPrefs != null) {
                launchPingPrefs.putString("LaunchParams", encodedPings);
                launchPingPrefs.apply();
            }
        }
        catch(Exception e)
        {
            AppLogger.log('E',"AppLaunchMeasurementManager :: storePingDetails:: Exception occurred" + e.getMessage());
        }
    }

    /**
     * Sets the storage limit and drops the oldest stored pings above it.
     *
     * @param limit
     */
    static void setLaunchPingLimit(int limit) {
        // The new limit is kept even when no context exists yet to trim storage with.
        AppLaunchMeasurementManager.launchPingLimit = limit;
        if(appContext == null) return;
        paramsPrefs = appContext.getSharedPreferences("AppLaunchParamsPrefs", Context.MODE_PRIVATE);

        if(paramsPrefs == null) {
            AppLogger.log('E',"AppLaunchMeasurementManager :: setLaunchPingLimit:: Error while setting launch pings storage limit. Unable to get shared preference object.");
            return;
        }

        JSONArray previousPingJsonArray = null;
        try {
            String previousPingStr = paramsPrefs.getString("LaunchParams", null);
            if(previousPingStr == null || previousPingStr.length() == 0) {
                return;
            }
            String previousPingStrDecoded = SdkUtils.decode(previousPingStr);
            previousPingJsonArray = new JSONArray(previousPingStrDecoded);
            // check how many pings are there in the storage, if it is greater than limit, delete extra pings
            int numPings = previousPingJsonArray.length();
            // Keeps the newest launchPingLimit entries. Example: 250 stored pings with a limit of
            // 200 copy indices 50 to 249. A limit of zero or less leaves an empty array.
            if(numPings > AppLaunchMeasurementManager.launchPingLimit) {
                JSONArray beautifiedJSonArray = new JSONArray();
                //extract only till limit
                for(int i = (numPings - AppLaunchMeasurementManager.launchPingLimit); i < numPings; i++) {
                    beautifiedJSonArray.put(previousPingJsonArray.get(i));
                }
                //store it back
                String encodedPings = SdkUtils.encode(beautifiedJSonArray.toString());
                SharedPreferences.Editor launchPingPrefs = paramsPrefs.edit();
                if(launchPingPrefs != null) {
                    launchPingPrefs.putString("LaunchParams", encodedPings);
                    launchPingPrefs.apply();
                }
            }
        }
        catch(Exception e) {
            AppLogger.log('E',"AppLaunchMeasurementManager :: setLaunchPingLimit:: Exception occurred" + e.getMessage());
        }
    }

    /**
     * Read stored "LaunchParams" & retrieve ping param property value
     *
     * @return ping param value
     */
    static ArrayList<LaunchPing> readPingDetails() {
        // Returns null when there is no context or nothing is stored, and an empty list for a
        // stored empty array. If a later entry fails to parse, it returns the entries built so
        // far.
        ArrayList<LaunchPing> pingDetailsList = null;

        if(appContext == null) return null;

        paramsPrefs = appContext.getSharedPreferences("AppLaunchParamsPrefs", Context.MODE_PRIVATE);
        if(paramsPrefs == null) {
            AppLogger.log('E',"AppLaunchMeasurementManager :: readPingDetails:: Error in reading ping details. Unable to get shared preference object.");
            return pingDetailsList;
        }
        try {

            // get stored parameters from pref
            String paramStr = paramsPrefs.getString("LaunchParams", null);

            if(paramStr != null && paramStr.length() != 0) {
                String paramStrDecoded = SdkUtils.decode(paramStr);
                // get LaunchParams preference as JSON array
                JSONArray jsonArray = new JSONArray(paramStrDecoded);

                pingDetailsList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    LaunchPing launchPing = new LaunchPing();
                    JSONObject jsonArrayObj = jsonArray.getJSONObject(i);
                    // A missing field throws JSONException, which the catch below logs.
                    launchPing.setTotalDuration(jsonArrayObj.getLong("totalduration"));
                    launchPing.setAnomalyFlag(jsonArrayObj.getInt("crashflag"));
                    launchPing.setTimestamp(jsonArrayObj.getLong("timestamp"));
                    pingDetailsList.add(launchPing);
                }
            }
            AppLogger.log('D',"Ping Details from Storage ----> " + pingDetailsList);

        } catch(Exception e) {
            AppLogger.log('E',"AppLaunchMeasurementManager :: readPingDetails:: Exception occured" + e.getMessage());
        }

        return pingDetailsList;
    }

    /**
     * Replaces the stored launch pings with an empty list.
     */
    static void clearLaunchPingsFromStorage() {
        // Writes an encoded empty array rather than removing the key, and does nothing when
        // nothing was stored.
        if(appContext == null) return;

        paramsPrefs = appContext.getSharedPreferences("AppLaunchParamsPrefs", Context.MODE_PRIVATE);
        if(paramsPrefs == null) {
            return;
        }
        try {

            // get stored parameters from pref
            String previousPingStr = paramsPrefs.getString("LaunchParams", null);
            if(previousPingStr == null || previousPingStr.length() == 0) {
                return;
            }

            JSONArray pingsArray = new JSONArray();
            String encodedPings = SdkUtils.encode(pingsArray.toString());
            SharedPreferences.Editor launchPingPrefs = paramsPrefs.edit();
            if(launchPingPrefs != null) {
                launchPingPrefs.putString("LaunchParams", encodedPings);
                launchPingPrefs.apply();
            }

        } catch(Exception e) {
            AppLogger.log('E',"AppLaunchMeasurementManager :: clearLaunchPingsFromStorage:: Exception occurred" + e.getMessage());
        }
    }

    /**
     * Send the generated pings into the AppRecordStore of the master instance
     *
     * @param pingDataToSend
     *            Details of the ping data
     */
    static void sendLaunchPingsToMaster(ArrayList<LaunchPing> pingDataToSend) {
        // Delivers only to the first instance whose app id matches the stored master id and which
        // has a record store. A null list is sent as the text "NULL"; otherwise the list's
        // toString form is sent.
        HashMap<String, AppContext> sFactoryInstances = SdkUtils.getInstances();
        if(sFactoryInstances != null) {
            boolean found = false;
            for(AppContext instance : sFactoryInstances.values()) {
                if(instance != null) {
                    // Checked per instance, so without a stored master id every instance is
                    // skipped and found stays false.
                    if(!hasMasterAppId()) {
                        // master id not found, do nothing
                        continue;
                    }
                    if(AppLaunchMeasurementManager.isMasterInstance(instance)) {
                        found = true;
                        AppRecordStore recordStore = instance.getRecordStore();
                        if(recordStore != null) {
                            String data = null;
                            if(pingDataToSend != null) {
                                data = pingDataToSend.toString();
                            } else {
                                data = "NULL";
                            }
                            recordStore.setLaunchPingData(data);
                            // The loop breaks only after delivery; a master instance without a
                            // record store sets found, but the loop keeps going.
                            break;
                        }
                    }
                }
            }

            // Warns only when instances exist but none matched the master id.
            if(!found && sFactoryInstances.size() > 0) {
                // If we cannot find master appid instance, log a message that we cannot send the data
                AppLogger.log('W',"Master appid is not resolved. Master instance is not available.");
            }
        }
    }

    /**
     * Notify the AppRecordStore of every instance about the background event (end of session)
     */
    private static void sendBackgroundEventToSDK() {

        // Every non-null instance with a record store is notified, not only the master instance.
        HashMap<String, AppContext> sFactoryInstances = SdkUtils.getInstances();

        if(sFactoryInstances != null) {

            for(AppContext instance : sFactoryInstances.values()) {
                if(instance == null) {
                    continue;
                }

                AppRecordStore recordStore = instance.getRecordStore();

                if(recordStore != null) {
                    recordStore.notifyBackground();
                }
            }
        } else {
            AppLogger.log('W',"AppLaunchMeasurementManager :: sendBackgroundEventToSDK:: Please initialise nielsen sdk before calling appInbackground() / appinForeground()");
        }
    }

    /**
     * Clears session times and stored pings whatever the flag value, then stores the flag. Does
     * nothing when launchPrefs is null.
     */
    static void setSdkDisabled(boolean disable) {
        if(launchPrefs != null) {
            clearSessionData();
            SharedPreferences.Editor launchSession = launchPrefs.edit();

            launchSession.putBoolean("SDK_DISABLED", disable);
            launchSession.apply();
        }
    }

    /**
     * Times are removed from launchPrefs and pings from paramsPrefs; each part returns early on
     * its own when its preferences are unavailable.
     */
    static void clearSessionData() {
        AppLaunchMeasurementManager.clearSessionTimes();
        AppLaunchMeasurementManager.clearLaunchPingsFromStorage();
    }

    static void setSessionTimeoutMinutes(int timeout) {
        // Takes effect at the next appInForeground resume check.
        AppLaunchMeasurementManager.sessionTimeoutMinutes = timeout;
    }

    static void setSessionState(int state) {
        AppLaunchMeasurementManager.sessionState = state;
    }

    static int getSessionState() {
        return AppLaunchMeasurementManager.sessionState;
    }

    /**
     * Starts instance timers for all the instances.
     */
    private static void startInstanceTimers() {
        // Called at the end of each successful appInForeground; an exception thrown here ends in
        // that method's catch block and is only logged.
        HashMap<String, AppContext> sFactoryInstances = SdkUtils.getInstances();
        if(sFactoryInstances != null) {
            for(AppContext instance : sFactoryInstances.values()) {
                if(instance == null) {
                    continue;
                }
                instance.getWorkerThread().start();
            }
        }
    }

    /**
     * Load the appstate
     * @return applicationstate
     */
    static int getAppState() {
        return AppLaunchMeasurementManager.appState;
    }

    /**
     * Helper function to check whether a master id is stored
     * @return true if a master id is stored
     */
    static boolean hasMasterAppId() {
        boolean bResult = false;
        if(launchPrefs != null ) {
            // A presence check only, so any stored master id counts.
            bResult = launchPrefs.contains("APP_LAUNCH_MASTER_ID");
        }
        return bResult;
    }

    static String getMasterAppId(){
        String strResult = null;
        if(launchPrefs != null ) {
            strResult = launchPrefs.getString("APP_LAUNCH_MASTER_ID", null);
        }
        return strResult;
    }

    static void saveMasterAppId(String strAppId){
        if(strAppId != null && ! strAppId.isEmpty() ) {
            if(launchPrefs != null ) {

                SharedPreferences.Editor launchSession = launchPrefs.edit();
                launchSession.putString("APP_LAUNCH_MASTER_ID",strAppId);
                launchSession.apply();
                // launchPrefs can exist without appContext through initPreferences. The pending
                // flag then makes the next foreground call clear the pings stored before that
                // relaunch.
                if(appContext == null) {
                    AppLaunchMeasurementManager.masterAppIdPending = true;
                }
            }
            else {
                AppLogger.log('W',"AppLaunchMeasurementManager :: saveMasterAppId:: Unable to store master appId in shared preferences");
            }
        }
    }

    /**
     * Performs the same write as saveMasterAppId, but never sets masterAppIdPending, so it does
     * not trigger the relaunch cleanup.
     */
    static void replaceMasterAppId(String strAppId){
        if(strAppId != null && ! strAppId.isEmpty() ) {
            if(launchPrefs != null ) {

                SharedPreferences.Editor launchSession = launchPrefs.edit();
                launchSession.putString("APP_LAUNCH_MASTER_ID",strAppId);
                launchSession.apply();
            }
            else {
                AppLogger.log('W',"AppLaunchMeasurementManager :: replaceMasterAppId:: Unable to store master appId in shared preferences");
            }
        }
    }

    /**
     * Keeps only pings whose timestamp is at or after SdkUtils.getCutoffTimestamp() and rewrites
     * the store even when nothing was removed. An entry that is not an object or lacks a timestamp
     * aborts through the catch, leaving storage unchanged.
     */
    private static void deleteOldPingDetails() {
        if(appContext == null) return;

        paramsPrefs = appContext.getSharedPreferences("AppLaunchParamsPrefs", Context.MODE_PRIVATE);
        if (paramsPrefs == null)
        {
            AppLogger.log('E',"AppLaunchMeasurementManager :: deleteOldPingDetails:: Error in deleting ping details as shared preferences does not exist.");
            return;
        }
        try
        {
            //Get the new launch params string from the old ping params string
            String pingStr = paramsPrefs.getString("LaunchParams", null);
            if(pingStr==null || pingStr.length() == 0) {
                return;
            }
            String pingStrDecoded = SdkUtils.decode(pingStr);
            JSONArray jsonOldArray = new JSONArray(pingStrDecoded);
            JSONArray jsonNewArray = new JSONArray();
            //Jsonobject to hold each object of the old string
            JSONObject jsonOldArrayObj;

            for(int k= 0 ; k< jsonOldArray.length();k++)
            {
                // pick up the object from the old string
                jsonOldArrayObj =   (JSONObject)jsonOldArray.get(k);
                if(jsonOldArrayObj.getLong("timestamp") >= SdkUtils.getCutoffTimestamp()) {
                    // keep pings that are not older than the cutoff
                    jsonNewArray.put(jsonOldArrayObj);
                }
            }

            String encodedPings = SdkUtils.encode(jsonNewArray.toString());
            SharedPreferences.Editor launchPingPrefs = paramsPrefs.edit();
            if(launchPingPrefs != null) {
                launchPingPrefs.putString("LaunchParams", encodedPings);
                launchPingPrefs.apply();
            }
        }
        catch(Exception e) {
            AppLogger.log('E',"AppLaunchMeasurementManager :: storePingDetails:: Exception occurred" + e.getMessage());
        }
    }

    /**
     * Checks whether the app id of the instance matches the stored master app id.
     * @param instance
     * @return true for the master instance
     */
    static boolean isMasterInstance(AppContext instance) {
        boolean bStatus = false;
        if(instance != null && launchPrefs != null) {
            String masterAppId = launchPrefs.getString("APP_LAUNCH_MASTER_ID", null);
            // The comparison ignores case; the result is false when no master id is stored or
            // launchPrefs is unset.
            if(masterAppId != null && masterAppId.equalsIgnoreCase(instance.getAppId())) {
                bStatus = true;
            }
        }

        return bStatus;
    }

    /**
     * Pauses the active record store of every instance.
     */
    static void pauseMeasurements() {
        HashMap<String, AppContext> sFactoryInstances = SdkUtils.getInstances();
        if(sFactoryInstances != null) {
            for(AppContext instance : sFactoryInstances.values()) {
                if(instance == null) {
                    continue;
                }

                AppRecordStore recordStore = instance.getRecordStore();

                if(recordStore != null && recordStore.isActive()) {
                    recordStore.pause();
                }
            }
        }
    }

    /**
     * @param context
     */
    static void initPreferences(Context context) {
        // Lets the master id helpers work before any foreground call without setting appContext,
        // so appInForeground still treats its next call as a fresh launch.
        if(context != null) {
            launchPrefs = context.getSharedPreferences("AppLaunchPrefs", Context.MODE_PRIVATE);
        }
    }
}
