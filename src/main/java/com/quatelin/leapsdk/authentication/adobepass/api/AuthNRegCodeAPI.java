/*
 * Creates the registration record (the registration code) a sign-in on the TV provider's page
 * is later tied to. The code is read from the JSON answer onto the AdobeAuth of the step before;
 * an unsuccessful status ends the stream with an error, since the sign-in cannot go on without it.
 */
package com.quatelin.leapsdk.authentication.adobepass.api;

import com.google.gson.Gson;
import com.quatelin.leapsdk.authentication.adobepass.AdobeConfig;
import com.quatelin.leapsdk.authentication.adobepass.response.RegCode;
import com.quatelin.leapsdk.authentication.common.AdobeAuth;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AuthNRegCodeAPI {
    private final OkHttpClient client;
    private final Gson gson;
    private final AdobeConfig adobeConfig;

    public AuthNRegCodeAPI(OkHttpClient client, Gson gson, AdobeConfig adobeConfig) {
        this.client = client;
        this.gson = gson;
        this.adobeConfig = adobeConfig;
    }

    public Observable<AdobeAuth> create(final String requestorId, final String mvpd, final String deviceId,
                                        final AdobeAuth auth) {
        final String uri = adobeConfig.getUriRegistrationRecord(requestorId);
        final Request request = new Request.Builder()
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", AuthorizationHeader.generateAuthorization("POST", requestorId, uri))
                .url(adobeConfig.getBaseUrl() + uri)
                .post(new FormBody.Builder().add("deviceId", deviceId).add("mvpd", mvpd).build())
                .build();
        return Observable.create(new ObservableOnSubscribe<AdobeAuth>() {
            @Override
            public void subscribe(ObservableEmitter<AdobeAuth> emitter) throws Exception {
                try (Response response = client.newCall(request).execute()) {
                    auth.setCreateRegistrationRecordSuccessful(response.isSuccessful());
                    if (!response.isSuccessful()) {
                        throw new IOException("registration code request failed: HTTP " + response.code());
                    }
                    auth.setRegCode(gson.fromJson(response.body().charStream(), RegCode.class).getCode());
                    emitter.onNext(auth);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        });
    }
}
