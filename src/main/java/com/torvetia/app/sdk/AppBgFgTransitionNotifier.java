/*
 * Singleton that watches the process-wide lifecycle and reports foreground and background changes
 * to AppLaunchMeasurementManager. registerObserver must run first, because it stores the Context
 * the callbacks need and posts the observer registration to the main thread. ON_START and
 * ON_RESUME lead to a foreground report, and ON_PAUSE and ON_STOP lead to a background report. The
 * inForeground, paused and state flags keep one transition from being reported twice when both
 * events of a pair fire.
 */
package com.torvetia.app.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

class AppBgFgTransitionNotifier implements LifecycleObserver {

    /**
     * Last reported state: 1 after a foreground report and 0 after a background report. It starts
     * at 0.
     */
    private int state;

    static final AppBgFgTransitionNotifier instance = new AppBgFgTransitionNotifier();
    /**
     * Cleared if registration throws, so registered stays false and a later call can try again.
     */
    private boolean observerAvailable = true;
    private Context context = null;
    private boolean registered = false;

    boolean inForeground = false; // set once the foreground state has been reported
    boolean paused = false; // paused state

    private AppBgFgTransitionNotifier() {
    }

    public static AppBgFgTransitionNotifier getInstance() {
        return instance;
    }

    void registerObserver(Context context) {
        // Repeat calls return early and keep the first Context.
        if (registered) return;
        this.context = context;
        try {
            // Posted to the main looper because lifecycle observers are added on the main thread.
            // The catches cover only creating the Handler and posting to it, not failures inside
            // run.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ProcessLifecycleOwner.get().getLifecycle().addObserver(getInstance());
                }
            });

        } catch (Exception e) {
            observerAvailable = false;
            AppLogger.log('W', "AndroidX LifecycleObserver can not be " +
                    "observed. Please use androidx dependency to activate SDK auto-detection of app background/foreground state.");
        } catch (Error e) {
            observerAvailable = false;
            AppLogger.log('W', "AndroidX LifecycleObserver can not be " +
                    "observed. Please use androidx dependency to activate SDK auto-detection of app background/foreground state.");
        } finally {
            // Also runs on success, which is what marks the observer as registered.
            if (observerAvailable) {
                registered = true;
                AppLogger.log('I', "Registered LifeCycleObserver for App Background/Foreground auto-detection");
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void appInForegroundState() {
        // Without a Context from registerObserver nothing is reported, but paused is still cleared
        // below.
        if (context != null) {
            AppLogger.log('I', "App is in foreground, auto detected by AppSDK");
            inForeground = true;
            AppLaunchMeasurementManager.appInForeground(context);
            setState(1);
        } else {
            AppLogger.log('W', "App is in foreground, auto detected by AppSDK. But appInForeground() call is not processed, as the application context object is invalid.");
        }
        paused = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void appInBackgroundState() {
        // When ON_PAUSE has already reported background, the ON_STOP that follows skips the
        // report.
        if (!paused) {
            if (context != null) {
                // only report background when the last reported state was foreground
                if (state != 0) {
                    AppLogger.log('I', "App is in background, auto detected by AppSDK");
                    AppLaunchMeasurementManager.appInBackground(context);
                    setState(0);
                } else {
                    AppLogger.log('I', "appInBackground() should not be called while it's already in background");
                }

            } else {
                AppLogger.log('W', "App is in background, auto detected by AppSDK. But appInBackground() call is not processed, as the application context object is invalid.");
            }

        }
        // Reset so that the next ON_START or ON_RESUME reports foreground again.
        inForeground = false;
        paused = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void appInPause() {
        AppLogger.log('D', "appInPause");
        // Reports background before setting paused, so the report happens here and the later
        // ON_STOP skips it.
        appInBackgroundState();
        paused = true;
        inForeground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void appInResume() {
        AppLogger.log('D', "appInResume");
        // skip when ON_START has already reported the foreground state
        if (!inForeground) appInForegroundState();
        // Cleared after every resume, so a later pause-then-resume with no ON_START in between
        // reports foreground again.
        inForeground = false;
        paused = false;
    }

    void setState(int state) {
        this.state = state;
    }
}
