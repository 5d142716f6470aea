/*
 * Sends the tracking URLs of a VMAP ad break for one tracking event. handle() fans out the break's
 * tracking entries as payloads that each carry the event kind and view duration. Each payload then
 * becomes a Completable that may issue a blocking GET on the io scheduler. The returned
 * Completable completes once every entry is handled, fails with the first error, and does nothing
 * until subscribed.
 */
package com.solroria.adinsertion.exoplayer.util;

import android.net.UrlQuerySanitizer;

import com.solroria.adinsertion.events.VmapTrackingEvent;
import com.solroria.androidadinsertion.model.vast.ErrorCode;
import com.solroria.androidadinsertion.model.vmap.VmapTracking;
import com.solroria.androidadinsertion.model.vmap.VmapTrackingEvents;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class VmapTrackingHandler {

	private OkHttpClient client;

	public VmapTrackingHandler(final OkHttpClient client){
		this.client = client;
	}

	public Completable handle(final VmapTrackingEvent vmapTrackingEvent){

		return Observable.just(vmapTrackingEvent)
		  .flatMap( event -> buildTrackingEventPayloads(event))
		  .flatMapCompletable( vmapTrackingEventHandlerPayload -> handleVmapTrackingEvent(vmapTrackingEventHandlerPayload))
		  ;

	}


	private ObservableSource<VmapTrackingEventHandlerPayload> buildTrackingEventPayloads(final VmapTrackingEvent vmapTrackingEvent) {
		// Emits one payload per VmapTracking in iteration order, then completes. Disposal is not
		// checked between emissions.
		return Observable.create( aSubscriber -> {

			VmapTrackingEvents vmapTrackingEvents = vmapTrackingEvent.getVmapAdBreak().getTrackingEvents();
			String kind = vmapTrackingEvent.getKind();
			int viewDuration = vmapTrackingEvent.getViewDuration();
			for (VmapTracking vmapTracking : vmapTrackingEvents){
				aSubscriber.onNext(new VmapTrackingEventHandlerPayload( vmapTracking, kind, viewDuration));
			}
			aSubscriber.onComplete();
		});
	}

	private Completable handleVmapTrackingEvent(final VmapTrackingEventHandlerPayload vmapTrackingEventHandlerPayload) {

		return Completable.create( aSubscriber -> {

			VmapTracking vmapTracking = vmapTrackingEventHandlerPayload.vmapTracking;
			// The URL is trimmed before matching and requesting. getUrl() must not return null.
			String vmapTrackingUrl = vmapTracking.getUrl().trim();
			String kind = vmapTrackingEventHandlerPayload.kind;

			//build the vmap tracking url by substituting the correct parameter with incoming values 
			if(kind.equals("videoView") && vmapTrackingUrl.contains("cn=videoView")){

				// For a "videoView" kind, URLs containing "cn=videoView" get ct set to the view
				// duration, and init set to 1 only when the duration is 0. For example, duration
				// 15 turns "cn=videoView&ct=0&init=1" into "cn=videoView&ct=15&init=0".
				int viewDuration = vmapTrackingEventHandlerPayload.viewDuration;
				String isInitCall = viewDuration==0 ? "1" :"0";
				vmapTrackingUrl = replaceQueryParameter(vmapTrackingUrl, "ct", String.valueOf(viewDuration));
				vmapTrackingUrl = replaceQueryParameter(vmapTrackingUrl, "init", isInitCall);

			}else  if ( !vmapTracking.getEvent().equals(kind) || vmapTrackingUrl.contains("cn=videoView")) {
				// Any other entry is sent only when its event equals the kind, and a
				// "cn=videoView" URL is never sent for another kind. A null URL marks the entry as
				// skipped, and it completes.
				vmapTrackingUrl = null;
			}

			ErrorCode errorCode = null;
			if(vmapTrackingUrl != null) {
        		// This blocking request runs on the io scheduler because of the subscribeOn below.
        		errorCode = hitTrackingUrl(vmapTrackingUrl);
        		Timber.v("Vmap Tracking (%s) from hitting %s at %s", errorCode == ErrorCode.ALL_CLEAR ? "No error": errorCode, kind, vmapTrackingUrl);
			}

        	// Skipped entries and 2xx replies complete. The isDisposed checks keep signals from
        	// reaching a disposed emitter, since RxJava would route a late error to its global
        	// handler.
        	if(errorCode != null && errorCode != ErrorCode.ALL_CLEAR) {
        		if(!aSubscriber.isDisposed()) aSubscriber.onError(new RuntimeException(errorCode.getDescription()));
			} else {
				if(!aSubscriber.isDisposed()) aSubscriber.onComplete();
			}


		}).subscribeOn(Schedulers.io());

	}

	/**
	 * @param url the url to modify
	 * @param key the parameter to change
	 * @param value the value to modify the parameter with
	 * @return the url with the parameter modified, or appended if it was missing
	 */
	private static String replaceQueryParameter(String url, String key, String value) {
		// Replacement is a literal text replace of "key=oldValue", so every occurrence of that
		// text changes. For example, ("x?ct=0", ct, 15) gives "x?ct=15", and ("x?a=1", init, 1)
		// appends to give "x?a=1&init=1".
		UrlQuerySanitizer sanitize = new UrlQuerySanitizer(url);
		String oldValue = sanitize.getValue(key);
		if(oldValue != null) {
			String targetString = key + "=" + oldValue;
			String replaceString = key + "=" + value;
			return url.replace(targetString, replaceString);
		} else {
			return url + getDelimiter(url) + key + "=" + value;
		}
	}

	private static String getDelimiter(String url) {
		// A URL that already has a query gets "&" as its separator; otherwise "?" starts the
		// query.
		return url.contains("?") ? "&" : "?";
	}

	/**
	 * A status from 200 to 299 gives ALL_CLEAR. A status of 300 or more, below 200, or any
	 * exception gives UNDEFINED, and the exception is logged.
	 */
	private ErrorCode hitTrackingUrl(final String trackingUrl){
		try {
			final Request.Builder trackingBuilder = new Request.Builder();
			trackingBuilder.url(trackingUrl);
			final Request trackingRequest = trackingBuilder.build();
			final Response trackingResponse = client.newCall(trackingRequest).execute();
			int responseStatus = trackingResponse.code();

			// The body is closed before the status is inspected, so the connection is released
			// whatever the outcome.
			if (trackingResponse.body() != null) trackingResponse.body().close();

			if (responseStatus  >= 300) {
				return ErrorCode.UNDEFINED;
			} else if (responseStatus >= 200) {
				return ErrorCode.ALL_CLEAR;
			}

		} catch (Exception e) {
			Timber.w(e, "There was an error hitting a tracking url");
		}
		return ErrorCode.UNDEFINED;
	}
}
