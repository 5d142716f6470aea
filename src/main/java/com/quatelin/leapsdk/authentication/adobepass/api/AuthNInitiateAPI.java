/*
 * Starts the sign-in for a registration code and a TV provider: the service answers with a
 * redirect to the provider's sign-in page, whose address becomes the AdobeAuth's redirect URL
 * (the page the app shows). A service that answers with the page itself leaves the start address
 * as the redirect URL. Any other status ends the stream with an error.
 */
package com.quatelin.leapsdk.authentication.adobepass.api;

import com.quatelin.leapsdk.authentication.adobepass.AdobeConfig;
import com.quatelin.leapsdk.authentication.common.AdobeAuth;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AuthNInitiateAPI {
    static final String AUTHENTICATE_PATH = "/api/v1/authenticate";

    private final OkHttpClient client;
    private final AdobeConfig adobeConfig;

    public AuthNInitiateAPI(OkHttpClient client, AdobeConfig adobeConfig) {
        // The provider's page is what the caller needs, so the redirect is read, not followed.
        this.client = client.newBuilder().followRedirects(false).followSslRedirects(false).build();
        this.adobeConfig = adobeConfig;
    }

    public Observable<AdobeAuth> initiate(final String requestorId, final String mvpd, final AdobeAuth auth) {
        return Observable.create(new ObservableOnSubscribe<AdobeAuth>() {
            @Override
            public void subscribe(ObservableEmitter<AdobeAuth> emitter) throws Exception {
                HttpUrl.Builder url = HttpUrl.get(adobeConfig.getBaseUrl() + AUTHENTICATE_PATH).newBuilder()
                        .addQueryParameter("reg_code", auth.getRegCode())
                        .addQueryParameter("requestor_id", requestorId)
                        .addQueryParameter("mso_id", mvpd);
                if (adobeConfig.getRedirectUrl() != null) {
                    url.addQueryParameter("redirect_url", adobeConfig.getRedirectUrl());
                }
                final String start = url.build().toString();
                final Request request = new Request.Builder().url(start).get().build();
                try (Response response = client.newCall(request).execute()) {
                    if (response.isRedirect() && response.header("Location") != null) {
                        auth.setRedirectUrl(response.request().url().resolve(response.header("Location")).toString());
                    } else if (response.isSuccessful()) {
                        auth.setRedirectUrl(start);
                    } else {
                        throw new IOException("sign-in start failed: HTTP " + response.code());
                    }
                    emitter.onNext(auth);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        });
    }
}
