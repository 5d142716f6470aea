/*
 * Reads the signed-in user's metadata for the requestor and attaches it to the AdobeAuth of the
 * step before. A user without metadata (any unsuccessful status) passes through with none; only a
 * failed connection ends the stream with an error.
 */
package com.quatelin.leapsdk.authentication.adobepass.api;

import com.google.gson.Gson;
import com.quatelin.leapsdk.authentication.adobepass.AdobeConfig;
import com.quatelin.leapsdk.authentication.adobepass.response.UserMetadata;
import com.quatelin.leapsdk.authentication.common.AdobeAuth;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * get returns a Function meant for a flatMap step, so the metadata call runs in the middle of an
 * AdobeAuth chain.
 */
public class UserMetaDataAPI {
    private final AdobeConfig adobeConfig;
    private final OkHttpClient client;
    private final Gson gson;

    public UserMetaDataAPI(AdobeConfig adobeConfig, OkHttpClient client, Gson gson) {
        this.adobeConfig = adobeConfig;
        this.client = client;
        this.gson = gson;
    }

    /**
     * The request is built once, when get is called. Every AdobeAuth this Function is applied to
     * resends it with the same nonce and request_time in its header.
     */
    public Function<AdobeAuth, Observable<AdobeAuth>> get(final String requestorId, final String deviceId) {
        final String uri = adobeConfig.getGetUserMetadataPath()
                + String.format("?requestor=%s&deviceId=%s", requestorId, deviceId);
        final Request request = new Request.Builder()
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", AuthorizationHeader.generateAuthorization("GET", requestorId, uri))
                .url(adobeConfig.getBaseUrl() + uri)
                .get()
                .build();
        // Each apply wraps the call in a new Observable that runs only on subscribe and emits the
        // very AdobeAuth it was given, changed in place.
        return new Function<AdobeAuth, Observable<AdobeAuth>>() {
            @Override
            public Observable<AdobeAuth> apply(final AdobeAuth auth) {
                return Observable.create(new ObservableOnSubscribe<AdobeAuth>() {
                    @Override
                    public void subscribe(ObservableEmitter<AdobeAuth> emitter) throws Exception {
                        try (Response response = client.newCall(request).execute()) {
                            // For an unsuccessful status such as 404, nothing is parsed and
                            // setUserMetadata isn't called, so auth keeps whatever metadata it
                            // already held.
                            if (response.isSuccessful()) {
                                // A body that Gson can't parse throws here and ends the stream
                                // through the catch below.
                                auth.setUserMetadata(gson.fromJson(response.body().charStream(), UserMetadata.class));
                            }
                            emitter.onNext(auth);
                            emitter.onComplete();
                        } catch (Exception e) {
                            // Only exceptions reach this point: a failed connection or a parse
                            // error, never a plain unsuccessful status.
                            emitter.onError(e);
                        }
                    }
                });
            }
        };
    }
}
