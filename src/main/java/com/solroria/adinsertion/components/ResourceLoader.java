/*
 * Watches the store's current resource and, for each new one, cancels any earlier load and
 * subscribes to a polling stream of video source responses for it. Each response passes a
 * de-duplication check, refreshes any pending outbound notification event with its raw text, is
 * dropped while a redirect is pending, and is held back when the notifications endpoint reports an
 * active notification. Responses that survive are sent out as an outbound event and then as a
 * store action carrying the viewer id. Nothing loads until init is called, and dispose stops both
 * the store subscription and the current load.
 */
package com.solroria.adinsertion.components;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solroria.adinsertion.events.InitializationErrorEvent;
import com.solroria.adinsertion.events.LeapChangedEvent;
import com.solroria.adinsertion.events.NotificationEvent;
import com.solroria.adinsertion.events.PlayerWarningEvent;
import com.solroria.adinsertion.exoplayer.VideoSourceEventStream;
import com.solroria.adinsertion.exoplayer.datasources.NotificationsResolver;
import com.solroria.adinsertion.exoplayer.datasources.notifications.Notification;
import com.solroria.adinsertion.exoplayer.model.DataSource;
import com.solroria.adinsertion.exoplayer.model.VideoSourceResponse;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.LeapUpdatedAction;
import com.solroria.adinsertion.store.actions.NotificationReceivedAction;
import com.solroria.androidadinsertion.model.Resource;
import com.solroria.androidadinsertion.util.DisposableUtils;
import com.solroria.androidadinsertion.util.Optional;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class ResourceLoader implements Disposable {

    private final PlayerStateStore store;
    private final OkHttpClient httpClient;
    private final String viewerId;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Holds only the chain for the latest resource; it is replaced on every resource change and
     * disposed separately from the composite.
     */
    private Disposable currentResourceLoadingDisposable;

    public ResourceLoader(PlayerStateStore store, OkHttpClient httpClient, String viewerId) {
        this.store = store;
        this.httpClient = httpClient;
        this.viewerId = viewerId;
    }

    public ResourceLoader init() {
        // Each emission of the resource from the store restarts loading through onResourceToLoad.
        compositeDisposable.add(store.updatesTo(PlayerState::getResource)
                    .subscribe(this::onResourceToLoad));

        return this;
    }

    private void onResourceToLoad(Resource resourceToLoad) {
        // Disposing the old chain stops polling for the previous resource, so its responses cannot
        // be dispatched after the new resource starts loading.
        if (currentResourceLoadingDisposable != null) {
            currentResourceLoadingDisposable.dispose();
        }

        // The order of operators matters: de-duplication runs before the notification refresh, so
        // only responses counted as changed update a pending notification event, and a skipped or
        // redirect-blocked response never triggers a notifications fetch.
        currentResourceLoadingDisposable =
                Observable.just(resourceToLoad)
                        .flatMap(this::mapResourceToLeapUpdateStream)
                        .distinctUntilChanged(this::leapRequestIsIdentical) //Skip responses identical to the previous one
                        .doOnEach(this::checkForPendingOutboundNotificationEvent)
                        .filter(this::noRedirectPending)
                        .flatMap(this::activeRedirectDoesNotExist)
                        .onErrorResumeNext(throwable -> {
                            // After an error the chain switches to Observable.never(), so nothing
                            // more is emitted for this resource until a resource change builds a
                            // new chain.
                            Timber.e(throwable);
                            store.dispatchOutboundEvent(InitializationErrorEvent.Companion.create("Missing or invalid video source"));
                            store.dispatchOutboundEvent(PlayerWarningEvent.create("Error loading asset", throwable));
                            return Observable.never();
                        })
                        .subscribe(videoSourceResponse -> {
                            Timber.i("Video source updated %s", videoSourceResponse);
                            Timber.i("videoSource for assetId in onResourceToLoad: %s", videoSourceResponse.getAssetId());
                            // The outbound event goes out before the store action, so listeners
                            // see the new response before the state update.
                            store.dispatchOutboundEvent(LeapChangedEvent.create(videoSourceResponse));
                            store.dispatch(new LeapUpdatedAction(videoSourceResponse, viewerId));
                        });
    }

    /**
     * True if the video source config and id have not changed. False if they have changed.
     */
    private boolean leapRequestIsIdentical(VideoSourceResponse x, VideoSourceResponse y) {
        try {
            // A pending camera change makes every response count as changed, even one whose
            // content matches the previous response.
            if (store.getOnce(PlayerState::getPendingCameraChange)) return false;
            JsonParser parser = new JsonParser();

            // The "videoSources" values are compared as re-serialized JSON text, so whitespace in
            // the raw response does not matter but a different element order counts as a change.
            JsonElement xRoot = parser.parse(x.getRawResponse());
            JsonObject xConfig = xRoot.getAsJsonObject();
            String xSources = xConfig.get("videoSources").toString();

            JsonElement yRoot = parser.parse(y.getRawResponse());
            JsonObject yConfig = yRoot.getAsJsonObject();
            String ySources = yConfig.get("videoSources").toString();
            if (!xSources.equals(ySources)) {
                Timber.i("Detected change in video sources array.  Reload");
                return false;
            }

            // With equal sources the asset id decides: sources equal but asset ids "a" and "b"
            // gives false, so the newer response passes through.
            return x.getAssetId().equals(y.getAssetId());
        } catch (Exception e) {
            // A parse failure, a missing "videoSources" key or a null asset id lands here and
            // counts as identical, so the response is skipped instead of reloading.
            Timber.e("Error determining if leap request is identical");
            return true;
        }
    }

    /**
     * Runs for every signal, including errors and completion, whose value is null and is ignored;
     * for a value it rebuilds the pending event with the same notification and pids but the newest
     * raw response.
     */
    private void checkForPendingOutboundNotificationEvent(io.reactivex.Notification<VideoSourceResponse> notification) {
        final Optional<NotificationEvent> pendingOutboundNotificationEventOptional
                = store.getOnce(PlayerState::getPendingOutboundNotificationEvent);
        if (notification.getValue() != null && pendingOutboundNotificationEventOptional.isPresent()) {
            NotificationEvent pendingOutboundNotificationEvent = pendingOutboundNotificationEventOptional.get();
            String nextRaw = notification.getValue().getRawResponse();
            NotificationEvent updated = NotificationEvent.createNotificationEvent(
                    pendingOutboundNotificationEvent.getNotification(),
                    pendingOutboundNotificationEvent.getNextPid(),
                    pendingOutboundNotificationEvent.getPreviousPid(),
                    nextRaw
            );

            store.dispatchOutboundEvent(updated);
        }
    }

    /**
     * Do nothing if there is a pending redirect to load
     */
    private boolean noRedirectPending(VideoSourceResponse response) {
        // Returning false while a redirect is pending drops the response from the stream.
        return !store.getOnce(PlayerState::getPendingRedirect).isPresent();
    }

    /**
     * Do nothing if there is an activeRedirect (notification) on the asset currently loaded
     */
    private Observable<VideoSourceResponse> activeRedirectDoesNotExist(VideoSourceResponse response) {
        // Subscribed on an IO thread because fetchNotifications makes a network call from inside
        // this emitter.
        return Observable.<VideoSourceResponse>create(ex -> {
            DataSource notificationEndpoint = null;
            if (response.getDataSources() != null) {
                for (DataSource source : response.getDataSources()) {
                    // The first data source named "notifications", compared case-insensitively, is
                    // used; without one the response passes straight through.
                    if (source.getName().equalsIgnoreCase("notifications")) {
                        notificationEndpoint = source;
                        break;
                    }
                }
            }

            if (notificationEndpoint == null) {
                ex.onNext(response);
                ex.onComplete();
                return;
            }

            // The pid comes from the store's current resource, not from the response being
            // checked.
            String pid = store.getOnce(PlayerState::getResource).getPid();
            NotificationsResolver resolver = new NotificationsResolver(notificationEndpoint.getUrl(), pid, httpClient, store);
            List<Notification> activeNotifications = resolver.fetchNotifications();

            if (activeNotifications != null && !activeNotifications.isEmpty()) {
                Timber.i("There is an active notification on the loaded pid.  Halting Loading Process");
                // Completing without onNext suppresses this response; the last notification in the
                // list is then dispatched instead.
                ex.onComplete();

                //Dispatch the most recent notification
                Notification lastNotificationInList = activeNotifications.get(activeNotifications.size() - 1);
                store.dispatch(new NotificationReceivedAction(lastNotificationInList));
            } else {
                // A null or empty list counts as no active notification.
                ex.onNext(response);
                ex.onComplete();
            }
        }).onErrorResumeNext(throwable -> {
            // A failed check lets the response proceed as if no notification were active.
            Timber.e(throwable, "Error checking is there is an active notification.  Proceeding");
            return Observable.just(response);
        })
                .subscribeOn(Schedulers.io());
    }

    private Observable<VideoSourceResponse> mapResourceToLeapUpdateStream(Resource resource) {
        // The polling rate is read from the store's current resource rather than from the resource
        // argument.
        Integer refreshInSeconds = store.getOnce().getResource().getLeapPollingRate();
        return new VideoSourceEventStream(resource, httpClient,
                refreshInSeconds, store).responseStream();
    }

    @Override
    public boolean isDisposed() {
        // Reflects only the store subscription; the current loading chain is not taken into
        // account.
        return compositeDisposable.isDisposed();
    }

    @Override
    public void dispose() {
        DisposableUtils.dispose(compositeDisposable);
        if (currentResourceLoadingDisposable != null) {
            currentResourceLoadingDisposable.dispose();
        }
    }

}
