/*
 * Deletes the device's TV-provider sign-in for the requestor. A successful status emits an
 * AdobeAuth that is no longer checked in; any other status ends the stream with an error.
 */
package com.quatelin.leapsdk.authentication.adobepass.api;

import com.quatelin.leapsdk.authentication.adobepass.AdobeConfig;
import com.quatelin.leapsdk.authentication.common.AdobeAuth;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds only the client and config; each delete call builds its own request.
 */
public class LogoutAPI {
    private final OkHttpClient client;
    private final AdobeConfig adobeConfig;

    public LogoutAPI(OkHttpClient client, AdobeConfig adobeConfig) {
        this.client = client;
        this.adobeConfig = adobeConfig;
    }

    /**
     * The same relative URI, query included, goes both into the URL and into the Authorization
     * header's request_uri.
     */
    public Observable<AdobeAuth> delete(final String requestorId, final String deviceId) {
        final String uri = adobeConfig.getLogoutPath()
                + String.format("?requestor=%s&deviceId=%s", requestorId, deviceId);
        // Built once per delete call, not per subscription, so re-subscribing resends the same
        // nonce and request_time.
        final Request request = new Request.Builder()
                .addHeader("Authorization", AuthorizationHeader.generateAuthorization("DELETE", requestorId, uri))
                .url(adobeConfig.getBaseUrl() + uri)
                .delete()
                .build();
        // The blocking call runs on whichever thread subscribes; nothing here chooses a scheduler.
        return Observable.create(new ObservableOnSubscribe<AdobeAuth>() {
            @Override
            public void subscribe(ObservableEmitter<AdobeAuth> emitter) throws Exception {
                // Try-with-resources closes the response on every path, including the IOException
                // thrown below.
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        // Thrown inside the try, so a bad status reaches onError through the same
                        // catch as a connection failure.
                        throw new IOException("logout failed: HTTP " + response.code());
                    }
                    // A new AdobeAuth with nothing set here, standing for the signed-out state.
                    emitter.onNext(new AdobeAuth());
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        });
    }
}
