// Stand-in for the audience measurement SDK's per-instance context (com.torvetia.app.sdk, an
// outside SDK that no registry serves): the instance's app id, its record store, the worker that
// resumes measuring when the app returns to foreground, and the instance's logger. The int
// argument of the log methods is an error code, written before the message.
// When the configuration names a collection server (AppConfig), each record the store keeps is
// also queued as a ping in the pending table of the instance's database, and the carried pending
// uploader, run every second by the instance's scheduler, sends the queue there through the
// carried request manager.
package com.torvetia.app.sdk;

import android.content.Context;

import android.net.Uri;

import java.util.Locale;

class AppContext {
    private final Context context;
    private final String appId;
    private final AppRecordStore recordStore = new AppRecordStore(this);
    private final WorkerThread workerThread = new WorkerThread();
    private final AppConfig config;
    private final AppDatabase database = new AppDatabase();
    private final SdkUtils utils = new SdkUtils(this);
    private AppRequestManager requestManager;
    private AppScheduler scheduler;

    AppContext(Context context, String appId, AppConfig config) {
        this.context = context;
        this.appId = appId;
        this.config = config;
        if (config.isValid()) {
            requestManager = new AppRequestManager(2, this);
            scheduler = new AppScheduler(this);
            new AppTaskPendingUploader(scheduler, 1000, this);
            scheduler.enableTask("AppPendingUpload");
        }
    }

    AppConfig getConfig() {
        return config;
    }

    AppDatabase getDatabase() {
        return database;
    }

    AppRequestManager getRequestManager() {
        return requestManager;
    }

    SdkUtils getUtils() {
        return utils;
    }

    /** Queues a record as a ping to the collection server, stamped when it is sent. */
    void queuePing(int messageType, String record) {
        if (!config.isValid()) {
            return;
        }
        String base = config.getCollectionUrl();
        String url = base + (base.contains("?") ? "&" : "?") + "appid=" + Uri.encode(appId)
                + "&event=" + Uri.encode(record) + "&sendtime=DEFAULTSENDTIME";
        database.addRecord(AppDatabase.TABLE_PENDING, messageType, 3, SdkUtils.getCurrentTime(), url, "GET", "");
    }

    Context getContext() {
        return context;
    }

    String getAppId() {
        return appId;
    }

    AppRecordStore getRecordStore() {
        return recordStore;
    }

    WorkerThread getWorkerThread() {
        return workerThread;
    }

    /** Starting it again after the app returns to foreground resumes the record store. */
    final class WorkerThread {
        void start() {
            recordStore.resume();
        }
    }

    void log(char level, String format, Object... args) {
        AppLogger.log(level, format(format, args));
    }

    void log(int code, char level, String format, Object... args) {
        AppLogger.log(level, "[" + code + "] " + format(format, args));
    }

    void log(Throwable error, char level, String format, Object... args) {
        AppLogger.log(level, format(format, args), error);
    }

    void log(Throwable error, int code, char level, String format, Object... args) {
        AppLogger.log(level, "[" + code + "] " + format(format, args), error);
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
