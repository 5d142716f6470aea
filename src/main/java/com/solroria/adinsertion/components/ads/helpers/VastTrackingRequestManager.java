/*
 * Sends VAST tracking, impression and error requests over HTTP in response to ad events published
 * on the store's event bus. The constructor subscribes to seven event types; each handler gathers
 * the matching URLs from the ad's InLine element and from its wrapper chain, then requests them
 * one by one on the IO scheduler with OkHttp, closing each response. Quartile and generic tracking
 * events are observed on the trampoline scheduler, while started, completed and impression events
 * are observed on the Android main thread; the requests themselves always run on the IO scheduler.
 * All bus subscriptions and request batches go into one CompositeDisposable, so a single dispose
 * ends them all.
 */
package com.solroria.adinsertion.components.ads.helpers;

import com.solroria.adinsertion.components.REPlayer;
import com.solroria.adinsertion.events.AdCompletedEvent;
import com.solroria.adinsertion.events.AdFirstQuartileEvent;
import com.solroria.adinsertion.events.AdImpressionEvent;
import com.solroria.adinsertion.events.AdMidpointEvent;
import com.solroria.adinsertion.events.AdStartedEvent;
import com.solroria.adinsertion.events.AdThirdQuartileEvent;
import com.solroria.adinsertion.events.AdTrackingEvent;
import com.solroria.adinsertion.events.VastAdEvent;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.androidadinsertion.model.vast.Ad;
import com.solroria.androidadinsertion.model.vast.Creative;
import com.solroria.androidadinsertion.model.vast.Error;
import com.solroria.androidadinsertion.model.vast.ErrorCode;
import com.solroria.androidadinsertion.model.vast.Impression;
import com.solroria.androidadinsertion.model.vast.InLine;
import com.solroria.androidadinsertion.model.vast.Tracking;
import com.solroria.androidadinsertion.model.vast.Wrapper;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import timber.log.Timber;

/**
 * A manager that sends VAST requests based on the events in the rxbus
 */
public class VastTrackingRequestManager implements Disposable {

    /**
     * Collects the bus subscriptions and every request batch started by the handlers.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    private REPlayer rePlayer;
    private PlayerStateStore store;
    /**
     * Client used for every tracking, impression and error request.
     */
    private OkHttpClient client;

    /**
     * Constructor of the VastTrackingRequestManager class. Sends a vast tracking request to the
     * ad server.
     *
     * @param rePlayer       The player
     * @param store          The store
     * @param client         An httpclient
     */
    public VastTrackingRequestManager(REPlayer rePlayer, PlayerStateStore store, OkHttpClient client) {
        this.rePlayer = rePlayer;
        this.store = store;
        this.client = client;

        // On the trampoline scheduler the handler runs on the thread that published the event, in
        // publish order; the network calls are then moved to the IO scheduler inside the handler.
        disposable.add(store.getRxBus().on(AdFirstQuartileEvent.class, this)
            .observeOn(Schedulers.trampoline())
            .subscribe(this::onAdTrackingEvent));

        disposable.add(store.getRxBus().on(AdMidpointEvent.class, this)
            .observeOn(Schedulers.trampoline())
            .subscribe(this::onAdTrackingEvent));

        disposable.add(store.getRxBus().on(AdThirdQuartileEvent.class, this)
            .observeOn(Schedulers.trampoline())
            .subscribe(this::onAdTrackingEvent));

        // Observed on the main thread; the handler only builds URL lists and subscribes, so the
        // blocking requests still run on the IO scheduler.
        disposable.add(store.getRxBus().on(AdCompletedEvent.class, this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onAdTrackingEvent));

        disposable.add(store.getRxBus().on(AdStartedEvent.class, this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onAdTrackingEvent));

        // Impressions have their own handler because they use impression URLs rather than tracking
        // entries filtered by event kind.
        disposable.add(store.getRxBus().on(AdImpressionEvent.class, this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onAdImpressionEvent));

        // Generic tracking events share the quartile handler, so any tracking kind they carry is
        // matched against the tracking list.
        disposable.add(store.getRxBus().on(AdTrackingEvent.class, this)
            .observeOn(Schedulers.trampoline())
            .subscribe(this::onAdTrackingEvent));
    }

    /**
     * Disposes of the manager
     */
    @Override
    public void dispose() {
        disposable.dispose();
    }

    /**
     * Determines if the manager has been disposed of
     *
     * @return True if the manager has been disposed of
     */
    @Override
    public boolean isDisposed() {
        return disposable.isDisposed();
    }

    /**
     * A callback for the ad impression event
     *
     * @param adImpressionEvent The ad event
     */
    private void onAdImpressionEvent(AdImpressionEvent adImpressionEvent) {
        Ad ad = adImpressionEvent.getAd();
        List<Wrapper> wrappers = adImpressionEvent.getWrapperList();

        // A null InLine makes the call below throw, and the catch turns that into an empty list;
        // the null case itself is handled by the branch further down.
        InLine inline = ad.getInLine();

        List<Impression> impressionList;
        try {
            impressionList = inline.getImpressionList();
        } catch (Exception ex) {
            impressionList = Collections.emptyList();
        }

        if (inline != null) {

            // Fetch out our errors since we'll potentially fire those if the requests fail
            final List<Error> errors = getFullErrorList(inline, wrappers);

            // The inline's impressions and those of its wrappers are sent here.
            disposable.add(
                Flowable.fromIterable(getFullImpressionList(inline, wrappers))
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .map(impression -> {
                        // Each impression URL is requested in turn; execute blocks the IO thread
                        // until the response arrives, and close releases its body.
                        try {
                            Request.Builder builder = new Request.Builder();
                            // A malformed URL makes the builder throw, which the catch logs before
                            // the next impression is tried.
                            builder.url(impression.getText());
                            Request request = builder.build();

                            Timber.i("Threw Impression [%s] at %s", ad.getId(), impression.getText());

                            client.newCall(request).execute().close();
                            Timber.i("Threw Impression [%s] at %s", ad.getId(), impression.getText());

                        } catch (Exception e) {
                            Timber.e(e, "Failed to send impression for %s", ad);
                            return ErrorCode.ALL_CLEAR;
                        }

                        return ErrorCode.ALL_CLEAR;

                    }).filter(errorCode -> errorCode != ErrorCode.ALL_CLEAR).subscribe(errorCode -> {
                    onVastErrors(errors, errorCode);
                }));

        } else {
            Timber.e("There was no inline associated with the ad");
        }
    }

    /**
     * A callback for the ad tracking event
     *
     * @param adTrackingEvent The ad event
     */
    private void onAdTrackingEvent(VastAdEvent adTrackingEvent) {
        // Both the ad and a tracking kind are needed, since the kind picks which tracking URLs are
        // requested.
        String eventType = adTrackingEvent.getTrackingKind();
        Ad ad = adTrackingEvent.getAd();
        List<Wrapper> wrappers = adTrackingEvent.getWrapperList();

        if (ad != null && eventType != null) {
            InLine inline = ad.getInLine();

            if (inline != null) {
                // The list holds tracking entries of every kind from the inline element and all
                // wrappers; only those whose event equals the kind are requested, e.g. kind
                // "midpoint" with inline entries for firstQuartile and midpoint plus a wrapper
                // midpoint entry sends two requests.
                final List<Tracking> trackingList = getFullTrackingList(inline, wrappers);
                final List<Error> errors = getFullErrorList(inline, wrappers);

                Timber.i("Doing tracking %s for %s", eventType, ad.getId());

                // The catch covers setting up the request batch; an exception there is reported to
                // the error URLs with the LINEARITY code.
                try {
                    disposable.add(
                        Flowable.fromIterable(trackingList)
                            .observeOn(Schedulers.io())
                            .subscribeOn(Schedulers.io())
                            .map((Tracking tracking) -> {
                                // The event kind is the receiver of equals, so a tracking entry
                                // without an event simply does not match.
                                if (eventType.equals(tracking.getEvent())) {
                                    try {
                                        Request.Builder builder = new Request.Builder();
                                        builder.url(tracking.getText());
                                        Request request = builder.build();
                                        client.newCall(request).execute().close();

                                        Timber.i("Threw [%s] tracking at %s", tracking.getEvent(), tracking.getText());
                                    } catch (Exception e) {
                                        Timber.e(e, "There was an error sending VAST tracking events");
                                    }

                                    Timber.i("Failed tracking at %s", tracking.getText());
                                    return ErrorCode.ALL_CLEAR;
                                } else {
                                    return ErrorCode.ALL_CLEAR;
                                }
                            })
                            .filter(errorCode -> errorCode != ErrorCode.ALL_CLEAR)
                            .subscribe((errorCode) -> {
                                onVastErrors(errors, errorCode);
                            })
                    );
                } catch (Exception ex) {
                    onVastErrors(errors, ErrorCode.LINEARITY);
                }
            } else {
                Timber.e("There was no inline associated with the ad");
            }
        } else {
            Timber.e("There was no ad or tracking string associated with the tracking event");
        }
    }

    /**
     * A callback for the ad impression event
     *
     * @param adImpressionEvent The ad event
     */
    private void onAdImpression(VastAdEvent adImpressionEvent) {
        // Like the impression handler, but it also needs a tracking kind and reports through the
        // error URLs whatever code the mapping returns.
        String eventType = adImpressionEvent.getTrackingKind();
        Ad ad = adImpressionEvent.getAd();
        List<Wrapper> wrappers = adImpressionEvent.getWrapperList();

        if (ad != null && eventType != null) {
            Timber.i("Doing impression for %s", ad.getId());
            InLine inline = ad.getInLine();

            if (inline != null) {
                final List<Impression> impressions = getFullImpressionList(inline, wrappers);
                final List<Error> errors = getFullErrorList(inline, wrappers);

                // An exception while building the batch is reported to the error URLs with the
                // LINEARITY code.
                try {
                    disposable.add(Flowable.fromIterable(impressions).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                        .map((impression) -> {
                            try {
                                Request.Builder builder = new Request.Builder();
                                builder.url(impression.getText());
                                Request request = builder.build();
                                client.newCall(request).execute().close();
                            } catch (Exception e) {
                                Timber.e(e, "There was an error sending a VAST impression");
                            }

                            return ErrorCode.UNDEFINED;
                        }).filter((errorCode) -> {
                            return errorCode != ErrorCode.ALL_CLEAR;
                        }).subscribe((errorCode) -> {
                            onVastErrors(errors, errorCode);
                        }));
                } catch (Exception ex) {
                    onVastErrors(errors, ErrorCode.LINEARITY);
                }
            } else {
                Timber.e("There was no inline associated with the ad");
            }
        } else {
            Timber.e("There was no ad or tracking string associated with the impression event");
        }
    }

    /**
     * Error handler for the vast calls
     *
     * @param errors    A list of errors
     * @param errorCode A vast error code
     */
    private void onVastErrors(List<Error> errors, ErrorCode errorCode) {
        // Each error URL in the list is requested once per call; the error code itself only
        // appears in the log lines.
        Timber.i("Doing errors for %s", errorCode);

        disposable.add(
            Flowable.fromIterable(errors)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe((Error error) -> {
                    try {
                        // The error element's text is used unchanged as the request URL.
                        String errorText = error.getText();
                        Request.Builder builder = new Request.Builder();
                        builder.url(errorText);
                        Request request = builder.build();
                        Timber.i("Reported VAST error with error code [%s] to %s", errorCode, errorText);

                        client.newCall(request).execute().close();
                    } catch (Exception e) {
                        Timber.e(e, "There was a problem reporting VAST errors");
                    }
                }, (error) -> {
                    // A failed error request is logged inside the consumer, so the remaining
                    // error URLs are still requested.
                    Timber.e(error, "There was a problem reporting VAST errors");
                }));
    }

    /**
     * Creates a list of tracking from the inline element and list of wrappers
     *
     * @param inline   The inline request
     * @param wrappers The list of wrappers in the vast response
     * @return Returns a list of tracking objects
     */
    private List<Tracking> getFullTrackingList(InLine inline, List<Wrapper> wrappers) {
        // Inline entries come first and wrapper entries follow in wrapper order; only linear
        // creatives contribute, and duplicates are kept, so a URL present in both places is
        // requested twice.
        List<Tracking> list = new ArrayList<>();

        if (inline.getCreatives() != null) {
            for (Creative creative : (inline.getCreatives().getCreativeList())) {
                if (creative.getLinear() != null && creative.getLinear().getTrackingEvents() != null) {
                    // The inline tracking list is null-checked, like the wrapper lists below.
                    List<Tracking> inlineTrackingList = creative.getLinear().getTrackingEvents().getTrackingList();
                    if (inlineTrackingList != null) {
                        list.addAll(inlineTrackingList);
                    }
                }
            }
        }

        // A null wrapper list means the ad has no wrapper chain and only the inline entries are
        // returned.
        if (wrappers != null) {
            for (Wrapper wrapper : (wrappers)) {
                if (wrapper.getCreatives() != null) {
                    List<Creative> creatives = wrapper.getCreatives().getCreativeList();
                    for (Creative creative : creatives) {
                        if (creative.getLinear() != null && creative.getLinear().getTrackingEvents() != null) {
                            List<Tracking> trackingList = creative.getLinear().getTrackingEvents().getTrackingList();
                            if (trackingList != null) {
                                list.addAll(trackingList);
                            }
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Creates a list of impressions from the inline element and list of wrappers
     *
     * @param inline   The inline request
     * @param wrappers The list of wrappers in the vast response
     * @return Returns a list of impressions
     */
    private List<Impression> getFullImpressionList(InLine inline, List<Wrapper> wrappers) {
        // Inline impressions come first, then each wrapper's in order; null lists at either level
        // are skipped.
        List<Impression> list = new ArrayList<>();

        if (inline.getImpressionList() != null) {
            list.addAll(inline.getImpressionList());
        }

        if (wrappers != null) {
            for (Wrapper wrapper : wrappers) {
                if (wrapper.getImpressionList() != null) {
                    list.addAll(wrapper.getImpressionList());
                }
            }
        }

        return list;
    }

    /**
     * Creates a list of errors from the inline element and list of wrappers
     *
     * @param inline   The inline request
     * @param wrappers The list of wrappers in the vast response
     * @return An error list
     */
    private List<Error> getFullErrorList(InLine inline, List<Wrapper> wrappers) {
        // Error URLs are gathered in the same order as impressions, so a failure can be reported
        // to every level of the wrapper chain.
        List<Error> list = new ArrayList<>();

        if (inline.getErrors() != null) {
            list.addAll(inline.getErrors());
        }

        if (wrappers != null) {
            for (Wrapper wrapper : wrappers) {
                if (wrapper.getErrors() != null) {
                    list.addAll(wrapper.getErrors());
                }
            }
        }

        return list;
    }

}
