/*
 * Attaches the provider logo list to an AdobeAuth as one step of an RxJava chain. retrieveUrl()
 * returns a Function, suited to flatMap, that builds a GET request to the configured logos URL for
 * each incoming context. The Observable it returns runs that request only when subscribed. The
 * parsed list is stored on that same context object, which is then emitted once, followed by
 * completion.
 */
package com.quatelin.leapsdk.authentication.adobepass.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatelin.leapsdk.authentication.adobepass.AdobeConfig;
import com.quatelin.leapsdk.authentication.adobepass.response.MvpdProviderUrl;
import com.quatelin.leapsdk.authentication.common.AdobeAuth;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class MvpdLogoAPI {

    private AdobeConfig config;
    private final Gson gson;
    private final OkHttpClient client;
    /**
     * The anonymous TypeToken subclass keeps the generic List<MvpdProviderUrl> type past erasure,
     * so Gson builds MvpdProviderUrl elements rather than generic maps.
     */
    private Type providerListType = new TypeToken<List<MvpdProviderUrl>>() {
    }.getType();
    public MvpdLogoAPI(AdobeConfig config, Gson gson, OkHttpClient client) {
        this.config = config;
        this.gson = gson;
        this.client = client;
    }

    public Function<AdobeAuth, Observable<AdobeAuth>> retrieveUrl() {
        return new Function<AdobeAuth, Observable<AdobeAuth>>() {
            @Override
            public Observable<AdobeAuth> apply(AdobeAuth authenticationContext) throws Exception {
                // The URL is read from config when apply runs, not when the returned Observable is
                // later subscribed.
                final Request request = new Request.Builder()
                        .url(config.getLogosUrl())
                        .get()
                        .build();


                return Observable.create(new ObservableOnSubscribe<AdobeAuth>() {
                    @Override
                    public void subscribe(ObservableEmitter<AdobeAuth> emitter) throws Exception {

                        // execute() is synchronous, so it blocks whichever thread subscribes,
                        // and each new subscription makes the call again.
                        try (Response response = client.newCall(request).execute()) {
                            // Any exception other than IOException, such as a malformed-JSON error
                            // from Gson, escapes subscribe; Observable.create then delivers it as
                            // onError instead of emitting the context.
                            ArrayList<MvpdProviderUrl> mvpdProviderUrls = gson.fromJson(response.body().charStream(), providerListType);
                            if (authenticationContext.getUserMetadata() != null) {
                                authenticationContext.getUserMetadata().getData();
                            }
                            if (mvpdProviderUrls != null) {
                                for (MvpdProviderUrl url : mvpdProviderUrls) {
                                    if (url.getProviderName() != null) {
                                        url.getProviderName().isEmpty();
                                    }
                                }
                            }

                            // The context keeps this list reference; no copy is made here.
                            authenticationContext.setMvpdProviderUrls(mvpdProviderUrls);

                            // After a successful parse, these three URLs are always null on the
                            // emitted context.
                            authenticationContext.setLandScapeLogoUrl(null);
                            authenticationContext.setTeamViewLogoUrl(null);
                            authenticationContext.setMvpdRedirectUrl(null);

                        } catch (IOException ex) {
                            // A network failure is only logged; the context is still emitted below
                            // with its provider list unchanged by this call.
                            Timber.e("error: %s", ex);
                        }

                        emitter.onNext(authenticationContext);
                        emitter.onComplete();
                    }
                });

            }
        };
    }
}
