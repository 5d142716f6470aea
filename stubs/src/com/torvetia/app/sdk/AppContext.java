// Stand-in for the audience measurement SDK's per-instance context (com.torvetia.app.sdk, an
// outside SDK that no registry serves): the instance's app id, its record store, the worker that
// resumes measuring when the app returns to foreground, and the instance's logger. The int
// argument of the log methods is an error code, written before the message.
package com.torvetia.app.sdk;

import android.content.Context;

import java.util.Locale;

class AppContext {
    private final Context context;
    private final String appId;
    private final AppRecordStore recordStore = new AppRecordStore();
    private final WorkerThread workerThread = new WorkerThread();

    AppContext(Context context, String appId) {
        this.context = context;
        this.appId = appId;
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
