/*
 * Builds a signed GET for a requestor's authentication token and wraps it in an RxJava function.
 * Each time the function is applied, it runs the call synchronously, parses the JSON into an
 * AuthNToken and stores it on a caller-supplied AdobeAuth. The request, including its
 * Authorization value, is built once in retrieve and reused by every subscription, so the header
 * is not regenerated per call. Only a successful HTTP response emits anything; any other status
 * completes the stream empty.
 */
package com.quatelin.leapsdk.authentication.adobepass.api;

import com.google.gson.Gson;
import com.quatelin.leapsdk.authentication.adobepass.AdobeConfig;
import com.quatelin.leapsdk.authentication.adobepass.response.AuthNToken;
import com.quatelin.leapsdk.authentication.common.AdobeAuth;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class AuthNTokenAPI {
    private final AdobeConfig adobeConfig;
    private final String baseUrl;
    private final OkHttpClient client;
    private final Gson gson;

    public AuthNTokenAPI(final AdobeConfig adobeConfig,
                         final OkHttpClient client, final Gson gson) {
        baseUrl = adobeConfig.getBaseUrl();
        this.client = client;
        this.gson = gson;
        this.adobeConfig = adobeConfig;
    }

    public Function<Long, Observable<AdobeAuth>> retrieve(final String requestorId, final String mvpdId,
                                                          final AdobeAuth auth) {
        final String uriRetrieveAuthenticationToken = getUriRetrieveAuthenticationToken(requestorId, mvpdId);
        // The header is computed over the relative URI only, while the request itself goes to
        // baseUrl plus that URI.
        final String authorization = AuthorizationHeader.generateAuthorization("GET", requestorId, uriRetrieveAuthenticationToken);
        final Request request = new Request.Builder()
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", authorization)
                .url(baseUrl + uriRetrieveAuthenticationToken)
                .get()
                .build();
        return new Function<Long, Observable<AdobeAuth>>() {
            @Override
            public Observable<AdobeAuth> apply(Long aLong) throws Exception {
                return Observable.create(new ObservableOnSubscribe<AdobeAuth>() {
                    @Override
                    public void subscribe(ObservableEmitter<AdobeAuth> emitter) throws Exception {
                        try {
                            Timber.d("retrieveAuthNToken()");
                            // execute blocks whichever thread the Observable is subscribed on.
                            final Response response = client.newCall(request).execute();
                            try {
                                if (response.isSuccessful()) {
                                    final String representation = response.body().source()
                                            .readUtf8();
                                    final AuthNToken token = gson.fromJson(representation,
                                            AuthNToken.class);
                                    auth.setAuthNToken(token);
                                    emitter.onNext(auth);
                                }
                            } finally {
                                response.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!emitter.isDisposed()) {
                                emitter.onError(e);
                            }
                        }
                        emitter.onComplete();
                    }
                });
            }
        };
    }

    private String getUriRetrieveAuthenticationToken(final String requestorId, final String mvpdId) {
        // Neither id is URL-encoded; for requestor abc and mvpd xyz the result is the token path
        // followed by ?requestor=abc&deviceId=xyz, so the mvpd id travels as deviceId.
        return adobeConfig.getAuthnTokenPath() + String.format("?requestor=%s&deviceId=%s",
                                                               requestorId, mvpdId);
    }
}
