/*
 * Asks whether a device already holds a TV-provider sign-in for the requestor. The answer is the
 * HTTP status: a successful response means signed in, any other status means not signed in; both
 * emit an AdobeAuth carrying that flag. Only a failed connection ends the stream with an error.
 */
package com.quatelin.leapsdk.authentication.adobepass.api;

import com.quatelin.leapsdk.authentication.adobepass.AdobeConfig;
import com.quatelin.leapsdk.authentication.common.AdobeAuth;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AuthNCheckAPI {
    private final OkHttpClient client;
    private final AdobeConfig adobeConfig;

    public AuthNCheckAPI(OkHttpClient client, AdobeConfig adobeConfig) {
        this.client = client;
        this.adobeConfig = adobeConfig;
    }

    public Observable<AdobeAuth> check(final String requestorId, final String deviceId) {
        final String uri = adobeConfig.getCheckAuthenticationPath()
                + String.format("?requestor=%s&deviceId=%s", requestorId, deviceId);
        final Request request = new Request.Builder()
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", AuthorizationHeader.generateAuthorization("GET", requestorId, uri))
                .url(adobeConfig.getBaseUrl() + uri)
                .get()
                .build();
        return Observable.create(new ObservableOnSubscribe<AdobeAuth>() {
            @Override
            public void subscribe(ObservableEmitter<AdobeAuth> emitter) throws Exception {
                try (Response response = client.newCall(request).execute()) {
                    AdobeAuth auth = new AdobeAuth();
                    auth.setCheckAuthNSuccess(response.isSuccessful());
                    emitter.onNext(auth);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        });
    }
}
