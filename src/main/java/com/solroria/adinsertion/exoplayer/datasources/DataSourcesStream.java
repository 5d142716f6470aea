/*
 * Polls remote data sources on the io scheduler. Each data source in the video source response
 * named notifications, dma or affiliates (in any letter case) gets a repeating HTTP fetch at its
 * own interval. Notification lists are pushed to the public notifications$ subject. DMA and
 * affiliate results are dispatched to the store. A combined subscription on those two store values
 * resolves a station code and dispatches it. Polling starts in the constructor, and every
 * subscription goes into one CompositeDisposable, so dispose stops them all.
 */
package com.solroria.adinsertion.exoplayer.datasources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solroria.adinsertion.exoplayer.datasources.affiliates.Affiliate;
import com.solroria.adinsertion.exoplayer.datasources.dma.Dma;
import com.solroria.adinsertion.exoplayer.datasources.dma.deserializers.DmaDeserializer;
import com.solroria.adinsertion.exoplayer.datasources.notifications.Notification;
import com.solroria.adinsertion.exoplayer.model.DataSource;
import com.solroria.adinsertion.exoplayer.model.VideoSourceResponse;
import com.solroria.adinsertion.exoplayer.util.StationValueResolver;
import com.solroria.adinsertion.store.PlayerState;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.adinsertion.store.actions.AffiliatesDefinedAction;
import com.solroria.adinsertion.store.actions.DmaDefinedAction;
import com.solroria.adinsertion.store.actions.DmaStationCodeResolvedAction;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Polls the notifications, DMA and affiliates data sources
 */
public class DataSourcesStream implements Disposable {

    /**
     * Matched case-insensitively against DataSource names. NOTIFICATIONS and AFFILIATES are also
     * used as the keys of the JSON arrays in the responses.
     */
    public static final String NOTIFICATIONS = "notifications";

    public static final String DMA = "dma";

    public static final String AFFILIATES = "affiliates";

    /**
     * In seconds. Applied to each notifications fetch on its own.
     */
    private static final long NOTIFICATION_FETCHING_TIMEOUT = 10;

    /**
     * Holds one DMA and affiliates pair from combineLatest, so both reach the resolver together.
     */
    private static class DmaAffiliates {
        public final Dma dma;
        public final List<Affiliate> affiliates;

        public DmaAffiliates(Dma dma, List<Affiliate> affiliates) {
            this.dma = dma;
            this.affiliates = affiliates;
        }
    }

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Put into each URL through String.format.
     */
    private final Integer pid;
    private final VideoSourceResponse videoSourceResponse;
    /**
     * This is the public stream clients should subscribe to for updates to the list of Notifications
     */
    public final PublishSubject<List<Notification>> notifications$ = PublishSubject.create();

    private OkHttpClient httpClient;
    private final PlayerStateStore store;

    public DataSourcesStream(Integer pid, VideoSourceResponse videoSourceResponse, OkHttpClient client, PlayerStateStore store) {
        this.pid = pid;
        this.videoSourceResponse = videoSourceResponse;
        this.httpClient = client;
        this.store = store;
        // Polling starts here, and each interval's first tick fires with no delay, so requests
        // begin as soon as the object is built.
        setupPolling();
    }

    /**
     * Construct a Gson that is able to deserialize the data objects the API returns.
     */
    private static Gson constructGson() {

        // Each call builds a new Gson that has the DmaDeserializer registered for Dma.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Dma.class, new DmaDeserializer());
        return builder.create();

    }


    private void setupPolling() {
        try {
            // One try wraps the whole loop. An exception from any source, such as a malformed
            // interval, ends the loop, so later sources are not set up. The store subscription
            // below is still made.
            for (DataSource source : videoSourceResponse.getDataSources()) {
                if (source.getName().equalsIgnoreCase(NOTIFICATIONS)) {
                    setupNotificationsStream(source);
                }
                if (source.getName().equalsIgnoreCase(DMA)) {
                    loadDma(source);
                }
                if(source.getName().equalsIgnoreCase(AFFILIATES)) {
                    loadAffiliates(source);
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Error setting up DataSources Polling");
        }

        // combineLatest waits until both store streams have emitted, then fires whenever either
        // changes, using the latest of each.
        compositeDisposable.add(
                Observable.combineLatest(
                    store.updatesTo(PlayerState::getDma),
                    store.updatesTo(PlayerState::getAffiliates),
                     DmaAffiliates::new
                ).subscribe(inputs -> {
                    try {
                        String code = StationValueResolver.resolveCode(inputs.dma, inputs.affiliates);
                        Timber.i("Resolved code %s!!!", code);
                        store.dispatch(new DmaStationCodeResolvedAction(code));
                    } catch (Exception e) {
                        // On a resolve failure a fallback code is still dispatched, so the store
                        // always receives a value for each input pair.
                        store.dispatch(new DmaStationCodeResolvedAction("XXXX"));
                        Timber.e(e, "Error resolving station value");
                    }
                })
        );


    }

    /**
     * Deferred: nothing is sent until subscription, and then the request runs on the io scheduler.
     * An unsuccessful status completes with no item, so that tick produces nothing. An exception
     * from execute is routed to onError by Observable.create.
     */
    private Observable<String> performHttpRequest(String url) throws IOException {
        return Observable.create(emit -> {
                    Request.Builder builder = new Request.Builder();
                    // The URL is a format template, and pid is filled into it.
                    builder.url(String.format(url, pid));

                    Request request = builder.build();

                    Response response = httpClient.newCall(request).execute();

                    if (!response.isSuccessful()) {
                        response.close();
                        emit.onComplete();
                    } else {
                        String body = response.body().string();
                        response.body().close();
                        emit.onNext(body);
                        emit.onComplete();
                    }
                }
        ).subscribeOn(Schedulers.io());
    }


    private void loadDma(DataSource stream) {
        Long updateInterval = parseUpdateInterval(stream.getUpdateInterval());

        // The first tick fires at 0 ms, then one every updateInterval ms. onErrorResumeNext sits
        // inside flatMap, so a failed fetch or parse drops only that tick. If it were outside, one
        // error would end the whole poll.
        compositeDisposable.add(
            Observable.interval(0, updateInterval, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .flatMap(tick -> performHttpRequest(stream.getUrl())
                .map(s -> constructGson().fromJson(s, Dma.class))
                .onErrorResumeNext(t -> {
                    Timber.e(t, "Error fetching DMA");
                    return Observable.empty();
                }))
                .subscribe(
                        (dma) -> store.dispatch(new DmaDefinedAction(dma)),
                        (ex) -> Timber.e(ex, "DMA Stream setup failure")
                )
        );
    }

    private void loadAffiliates(DataSource stream) {
        Long updateInterval = parseUpdateInterval(stream.getUpdateInterval());

        compositeDisposable.add(
            Observable.interval(0, updateInterval, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .flatMap(tick -> performHttpRequest(stream.getUrl())
                .map(affiliateString -> {

                    // The body must be an object with an affiliates array. A missing key or bad
                    // JSON throws, which drops this tick through onErrorResumeNext.
                    JsonObject affiliateContainer = new JsonParser().parse(affiliateString).getAsJsonObject();
                    JsonArray arr = affiliateContainer.get(AFFILIATES).getAsJsonArray();
                    final List<Affiliate> affiliates = new LinkedList<>();

                    Gson gson = constructGson();
                    for (int i = 0; i < arr.size(); i++) {
                        affiliates.add(
                                gson.fromJson(arr.get(i), Affiliate.class)
                        );

                    }

                    return affiliates;

                })
                .onErrorResumeNext(t -> {
                    Timber.e(t, "Error fetching affiliates");
                    return Observable.empty();
                }))
                .subscribe(
                    (affiliates) -> store.dispatch(new AffiliatesDefinedAction(affiliates)),
                        ex -> Timber.e(ex, "Affiliate Stream setup failure")
                )
        );

    }


    private void setupNotificationsStream(DataSource stream) {
        Long updateInterval = parseUpdateInterval(stream.getUpdateInterval());

        // Each notifications list, including an empty one, is pushed to notifications$ on an io
        // thread.
        Disposable d = Observable.interval(0, updateInterval, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .flatMap(l -> fetchNotifications(stream))
                .subscribe(notifications$::onNext);

        compositeDisposable.add(d);
    }

    private ObservableSource<List<Notification>> fetchNotifications(DataSource stream) {
        return Observable.create(emitter -> {
            // A new resolver is built on every tick, with pid passed as a String.
            NotificationsResolver resolver = new NotificationsResolver(stream.getUrl(), pid.toString(), httpClient, store);
            emitter.onNext(resolver.fetchNotifications());
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .timeout(NOTIFICATION_FETCHING_TIMEOUT, TimeUnit.SECONDS)
                .onErrorResumeNext(t -> { // If the request fails or times out, skip this tick
                    Timber.e(t, "Error fetching notifications");
                    return Observable.empty();
                });
    }

    // Parses an "HH:MM:SS" interval into milliseconds
    private Long parseUpdateInterval(String updateInterval) {
        // Fixed positions are used: characters 0-1, 3-4 and 6 onward. For example, "00:01:30"
        // gives 0 + 60000 + 30000 = 90000 ms. A shorter string throws.
        Long hours = Long.parseLong(updateInterval.substring(0, 2)) * (60 * 60 * 1000);
        Long minutes = Long.parseLong(updateInterval.substring(3, 5)) * (60 * 1000);
        Long seconds = Long.parseLong(updateInterval.substring(6)) * (1000);

        return hours + minutes + seconds;
    }

    @Override
    public void dispose() {
        // Stops every poll and the store subscription. notifications$ is not completed, so its
        // subscribers get no terminal event.
        compositeDisposable.dispose();
    }

    @Override
    public boolean isDisposed() {
        return compositeDisposable.isDisposed();
    }

}
