/*
 * Turns a received notification into a Completable and, for redirect notifications, switches the
 * player to another PID after a delay. handleNotification picks the path by action, and
 * handleRedirectNotification works out the delay, marks a pending redirect in the store and starts
 * a timer. When the timer fires, onTimeForRedirect reads the current resource, dispatches an
 * outbound notification event and the pre-redirect PID, then dispatches the new resource and
 * completes. Timers are held in one CompositeDisposable, which dispose() cancels.
 */
package com.solroria.adinsertion.exoplayer.datasources.notifications;

import com.google.gson.Gson;
import com.solroria.adinsertion.events.NotificationEvent;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateActions;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.PendingOutboundNotificationEventDefinedAction;
import com.solroria.adinsertion.store.actions.PendingRedirectClearedAction;
import com.solroria.adinsertion.store.actions.PendingRedirectDefinedAction;
import com.solroria.adinsertion.store.actions.PreRedirectPidDefinedAction;
import com.solroria.androidadinsertion.model.PidResource;
import com.solroria.androidadinsertion.model.PlayerVars;
import com.solroria.androidadinsertion.model.Resource;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class NotificationHandler implements Disposable {
    private final Notification notification;
    private final PlayerStateStore store;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public NotificationHandler(Notification notification, PlayerStateStore store) {
        this.notification = notification;
        this.store = store;
    }

    /**
     * Handles a notification
     *
     * @return a Completable that completes once the notification has been handled
     */
    public Completable handleNotification() {
        // An exception while choosing the path is logged and turned into an already completed
        // Completable.
        try {
            // action 3 is a redirect
            if (this.notification.getAction() == 3)
                return handleRedirectNotification();
            else
                Timber.i("Received notification with unhandled action: %s", new Gson().toJson(this.notification));
        } catch (Exception e) {
            Timber.e(e, "Error handling notification");
        }
        return Completable.complete();
    }

    /**
     * Redirects user to new content based on notification parameters
     */
    private Completable handleRedirectNotification() {
        // A missing or empty target PID completes at once without touching the store.
        if (this.notification.getPid() == null || this.notification.getPid().isEmpty()) {
            Timber.e("Empty PID in notification.  Doing Nothing");
            return Completable.complete();
        }

        // The body runs only when the Completable is subscribed, and each subscription starts its
        // own timer.
        return Completable.create(emitter -> {
            int delay;
            Integer duration = notification.getNotificationDuration();

            // A value below -1 picks a random delay below its magnitude, so -5000 gives 0 to 4999
            // ms. -1 means redirect now, and any other value is used as the delay in milliseconds.
            if (duration < -1)
                delay = new Random().nextInt(Math.abs(duration));
            else if (duration == -1) {
                delay = 0;
            } else {
                delay = duration;
            }
            Timber.i("Handling notification: %s", new Gson().toJson(this.notification));
            // The pending-redirect marker is set only for a non-zero delay, matching the clears in
            // onTimeForRedirect, which check the same delay. A random delay of 0 also skips the
            // marker.
            if (delay != 0) {
                store.dispatch(new PendingRedirectDefinedAction(this.notification));
            }

            // Adding the timer to compositeDisposable lets dispose() cancel a redirect that has
            // not fired yet.
            compositeDisposable.add(Observable.timer(delay, TimeUnit.MILLISECONDS).subscribe(onTimeForRedirect(emitter, delay)));
        });
    }

    private Consumer<Long> onTimeForRedirect(CompletableEmitter emitter, int delay) {

        return time -> {
            // The resource is read when the timer fires, not when the notification arrived, so any
            // change of content during the delay is what gets checked and reported.
            final Resource resource = store.getOnce(PlayerState::getResource);

            // A redirect needs a current PID to report and to carry over. Otherwise the
            // pending redirect is cleared and the Completable completes with no redirect.
            if (!(resource instanceof PidResource)) {
                Timber.e("Error.  Redirect request received on non PidResource.  Cannot Continue");
                if (delay != 0) {
                    store.dispatch(new PendingRedirectClearedAction());
                }
                emitter.onComplete();
                return;
            }

            final String currentContentId = resource.getPid();
            // The event records the PID being left and the notification's target PID.
            NotificationEvent notificationEvent = NotificationEvent.createNotificationEvent(notification, currentContentId, notification.getPid(), null);
            store.dispatch(new PendingOutboundNotificationEventDefinedAction(notificationEvent));

            // notification handled, now time for the redirect
            {
                String preRollPid = resource.getPid();

                if (preRollPid != null) {
                    store.dispatch(new PreRedirectPidDefinedAction(preRollPid));
                }

                // The URL is read from the store again rather than taken from resource.
                String url = store.getOnce(state -> state.getResource().getUrl());
                PlayerVars redirectResource = new PidResource(notification.getPid(), url);
                if (resource.getAuthProvider() != null) {
                    redirectResource.withAuthProvider(resource.getAuthProvider());
                }
                // setPlayerVars runs before withAdLevel, so ADS_ONLY_MIDROLL is the last ad level
                // applied to the new resource.
                redirectResource.setPlayerVars((PlayerVars) resource);
                redirectResource
                        .withAdLevel(PlayerVars.ADS_ONLY_MIDROLL);
                if (delay != 0) {
                    // The pending marker is cleared before the new resource is dispatched, and the
                    // Completable completes only after that dispatch.
                    store.dispatch(new PendingRedirectClearedAction());
                }
                store.dispatch(new PlayerStateActions.ResourceUpdated(redirectResource));
                emitter.onComplete();
            }
        };
    }

    @Override
    public void dispose() {
        compositeDisposable.dispose();
    }

    @Override
    public boolean isDisposed() {
        return compositeDisposable.isDisposed();
    }
}
