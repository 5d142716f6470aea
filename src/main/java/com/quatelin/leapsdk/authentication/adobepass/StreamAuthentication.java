/*
 * Runs the Adobe clientless flows as RxJava chains sharing one OkHttpClient, Gson and
 * configuration. checkAuth chains the authN check, user metadata, provider logo, provider list and
 * display name, and on success starts pollAuthNToken. The poll queries the token endpoint once a
 * second until a token arrives or the timeout ticks run out. doAuthN chains the check,
 * registration code and initiate calls. doLogout calls delete and then clears the shared
 * AdobeAuthInfo. Callback-style flows subscribe on the io scheduler and observe on the main
 * thread, so listener methods run on the UI thread.
 */
package com.quatelin.leapsdk.authentication.adobepass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.quatelin.leapsdk.authentication.adobepass.api.AuthNCheckAPI;
import com.quatelin.leapsdk.authentication.adobepass.api.AuthNInitiateAPI;
import com.quatelin.leapsdk.authentication.adobepass.api.AuthNRegCodeAPI;
import com.quatelin.leapsdk.authentication.adobepass.api.AuthNTokenAPI;
import com.quatelin.leapsdk.authentication.adobepass.api.LogoutAPI;
import com.quatelin.leapsdk.authentication.adobepass.api.MvpdListAPI;
import com.quatelin.leapsdk.authentication.adobepass.api.MvpdLogoAPI;
import com.quatelin.leapsdk.authentication.adobepass.api.UserMetaDataAPI;
import com.quatelin.leapsdk.authentication.adobepass.response.MvpdProviderUrl;
import com.quatelin.leapsdk.authentication.common.AdobeAuth;
import com.quatelin.leapsdk.authentication.common.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class StreamAuthentication {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Pid, stream URL, requestor id and channel for a request; checkAuth stores one with only the
     * requestor id filled.
     */
    public static class AdobeMediaInfo {
        private String pid;
        private String streamUrl;
        private String requestorId;
        private String channel;

        public String getRequestorId() {
            return requestorId;
        }

        public String getChannel() {
            return channel;
        }

        public AdobeMediaInfo(@NonNull String pid, @NonNull String streamUrl, @NonNull String requestorId, @NonNull String channel) {
            this.pid = pid;
            this.streamUrl = streamUrl;
            this.requestorId = requestorId;
            this.channel = channel;
        }
    }

    /**
     * Mutable auth flags and the last token-bearing AdobeAuth, shared by every flow of this
     * instance and changed from their callbacks.
     */
    private static class AdobeAuthInfo {
        private boolean authenticated;
        private boolean authorized;
        private boolean started;
        private boolean isSignedIn;
        private String authorizedRequestorId;
        private AdobeAuth lastKnownAuth;

        public void setAuthenticated(boolean authenticated) {
            this.authenticated = authenticated;
        }

        /**
         * Starts in the same cleared state that logout returns it to.
         */
        AdobeAuthInfo() {
            reset();
        }

        void reset() {
            authenticated = false;
            authorized = false;
            started = false;
            isSignedIn = false;
            authorizedRequestorId = null;
            lastKnownAuth = null;
        }
    }

    /**
     * Holds the application context weakly; get() may return null, and that value is passed
     * straight to Utils.getDeviceId.
     */
    private WeakReference<Context> weakContext;
    private final AdobeConfig adobeConfig;
    private final AdobeAuthInfo adobeAuthInfo = new AdobeAuthInfo();

    private AdobeMediaInfo adobeMediaInfo;
    private final OkHttpClient client;
    private final Gson gson;
    /**
     * The most recent poll observer; each pollAuthNToken call replaces it.
     */
    private DisposableObserver<AdobeAuth> pollAuthNTokenObservable;

    public StreamAuthentication(@NonNull Context context, @NonNull AdobeConfig adobeConfig) {
        // @NonNull is only an annotation, so a null context is rejected here with a
        // RuntimeException before anything is built.
        if (context == null) {
            throw new RuntimeException("context cannot be null");
        }
        this.client = new OkHttpClient();
        gson = new Gson();
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by this object.
        weakContext = new WeakReference<>(context.getApplicationContext());
        this.adobeConfig = adobeConfig;
    }

    private Context getContext() {
        return weakContext.get();
    }

    public void checkAuth(@NonNull String requestorId, @NonNull final AuthRequestListener authRequestListener) {

        // The default action passes each polled AdobeAuth through unchanged.
        checkAuth(requestorId, authRequestListener, noCustomClientAuthAction());

    }

    @SuppressLint("CheckResult")
    public void checkAuth(@NonNull String requestorId, @NonNull final AuthRequestListener authRequestListener, final CustomClientAuthAction customClientAuthAction) {
        // Records the requestor id, with the other media fields left empty.
        adobeMediaInfo = new AdobeMediaInfo("", "", requestorId, "");
        final String realRequestorId = getRequestorId(requestorId);
        // Read in the success handler when starting the poll.
        final AtomicReference<String> requestorIdAtomic = new AtomicReference<>(realRequestorId);
        final String deviceId = Utils.getDeviceId(getContext());

        // Cold observable: no request is sent until the chain below is subscribed.
        Observable<AdobeAuth> checkAuthObservable = new AuthNCheckAPI(client, adobeConfig).check(realRequestorId, deviceId);

        UserMetaDataAPI userMetaDataAPI = new UserMetaDataAPI(adobeConfig, client, gson);

        // Each of these functions takes the AdobeAuth from the previous step and returns an
        // observable of the enriched one, so the flatMap order below fixes the request order.
        Function<AdobeAuth, Observable<AdobeAuth>> userMetadataRetreiveFunction = userMetaDataAPI.get(realRequestorId,
                deviceId);

        Function<AdobeAuth, Observable<AdobeAuth>> mvpdLogoRetrieveFunction = new MvpdLogoAPI(adobeConfig, gson, client).retrieveUrl();

        MvpdListAPI mvpdListAPI = new MvpdListAPI(adobeConfig);
        Function<AdobeAuth, Observable<AdobeAuth>> mvpdGetFunction = mvpdListAPI.getFunction("quatelin");
        Function<AdobeAuth, Observable<AdobeAuth>> mvpdGetDisplayNameFunction = mvpdListAPI.getDisplayName();
        // An error at any stage skips the remaining stages and goes to doOnError and then the
        // error consumer.
        checkAuthObservable.flatMap(userMetadataRetreiveFunction)
                .flatMap(mvpdLogoRetrieveFunction)
                .flatMap(mvpdGetFunction)
                .flatMap(mvpdGetDisplayNameFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<AdobeAuth>() {
                    @Override
                    public void accept(AdobeAuth adobeAuth) throws Exception {
                        // The authenticated flag mirrors the check result on every emission.
                        adobeAuthInfo.setAuthenticated(adobeAuth.isCheckAuthNSuccess());
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        adobeAuthInfo.setAuthenticated(false);
                    }
                })
                .subscribe(new Consumer<AdobeAuth>() {
                    @Override
                    public void accept(AdobeAuth adobeAuth) throws Exception {
                        // A successful check does not report success itself; the listener hears
                        // onSuccess only later from the poll, once a token arrives.
                        if (adobeAuth.isCheckAuthNSuccess()) {
                            pollAuthNToken(requestorIdAtomic.get(), adobeAuth, authRequestListener, customClientAuthAction);
                        } else {
                            authRequestListener.onError(new Exception("check authn is not successful"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        authRequestListener.onError(throwable);
                    }
                });
    }

    /**
     * Runs the authN check, then the registration code request using the check result, then
     * initiate using the registration result. The chain is returned cold and unscheduled.
     */
    public Observable<AdobeAuth> doAuthN(final String mvpd, final String requestorId) {
        final String adobeDeviceId = Utils.getDeviceId(getContext());

        Observable<AdobeAuth> checkAuthObservable = new AuthNCheckAPI(client, adobeConfig).check(requestorId, adobeDeviceId);

        final AuthNRegCodeAPI rapi = new AuthNRegCodeAPI(client, gson, adobeConfig);
        final AuthNInitiateAPI iapi = new AuthNInitiateAPI(client, adobeConfig);

        return checkAuthObservable.flatMap(new Function<AdobeAuth, ObservableSource<AdobeAuth>>() {
            @Override
            public ObservableSource<AdobeAuth> apply(AdobeAuth adobeAuth) throws Exception {
                return rapi.create(requestorId, mvpd, adobeDeviceId, adobeAuth);
            }
        }).flatMap(new Function<AdobeAuth, ObservableSource<AdobeAuth>>() {
            @Override
            public ObservableSource<AdobeAuth> apply(AdobeAuth adobeAuth) throws Exception {
                return iapi.initiate(requestorId, mvpd, adobeAuth);
            }
        });
    }

    /**
     * Emits the given AdobeAuth once and completes, acting as a pass-through step in the poll
     * chain.
     */
    private CustomClientAuthAction noCustomClientAuthAction() {
        return new CustomClientAuthAction() {
            @Override
            public Observable<AdobeAuth> customAction(final AdobeAuth adobeAuth) {
                return Observable.create(new ObservableOnSubscribe<AdobeAuth>() {
                    @Override
                    public void subscribe(ObservableEmitter<AdobeAuth> observableEmitter) throws Exception {
                        observableEmitter.onNext(adobeAuth);
                        observableEmitter.onComplete();
                    }
                });
            }
        };
    }

    /**
     * Builds the observer first, then the interval chain, and subscribes the one to the other.
     */
    public void pollAuthNToken(final String requestorId, final AdobeAuth adobeAuth, final AuthRequestListener listener, @Nullable CustomClientAuthAction clientCustomAction) {

        // Holds this poll's subscription so onNext can stop further ticks once a token arrives.
        final CompositeDisposable pollDisposable = new CompositeDisposable();
        // A null action is replaced by the pass-through so the chain always has a step to flatMap
        // through.
        final CustomClientAuthAction clientCustomAction_ = clientCustomAction != null ? clientCustomAction : noCustomClientAuthAction();

        final String realRequestorID = getRequestorId(requestorId);
        final String adobeDeviceId = Utils.getDeviceId(getContext());

        final AuthNTokenAPI api = new AuthNTokenAPI(adobeConfig, client, gson);
        // build an observable that starts immediately, executes every 1s and ends when an authN token arrives or the timeout passes
        Function<Long, Observable<AdobeAuth>> authNTokenFunction = api.retrieve(realRequestorID, adobeDeviceId, adobeAuth);

        if (pollAuthNTokenObservable != null) {
            pollAuthNTokenObservable.dispose();
        }
        pollAuthNTokenObservable = new DisposableObserver<AdobeAuth>() {
            @Override
            public void onNext(AdobeAuth adobeAuth) {
                Timber.d("pollAuthNToken onNext auth: %s", adobeAuth);
                // A result without a token sends onError("no authn token") to the listener on that
                // tick. A listener can therefore get several errors before a success, or before
                // the timeout ends polling.
                if (adobeAuth.getAuthNToken() != null) {
                    try {
                        // clear() disposes the subscription added below, which stops further
                        // interval ticks and requests.
                        pollDisposable.clear();

                    } catch (Exception e) {
                        listener.onError(e);
                    }

                    // Passes the token's mvpd to Utils.PreferenceUtils.setLastSuccessfulMVPD
                    // before notifying the listener.
                    Utils.PreferenceUtils.setLastSuccessfulMVPD(getContext(),adobeAuth.getAuthNToken().getMvpd());

                    adobeAuthInfo.lastKnownAuth = adobeAuth;

                    String streamName =  "";
                    String mediaMetadata =  "";

                    new AdobeMediaInfo(mediaMetadata, streamName, realRequestorID, "");

                    listener.onSuccess(adobeAuth);
                } else {
                    listener.onError(new Exception("no authn token"));
                }
            }

            @Override
            public void onError(Throwable e) {
                Timber.d("pollAuthNToken onError e: %s", e);
                if (listener != null) {
                    listener.onError(e);
                }
                // Cleared on both error and completion, so started is false whenever polling has
                // ended.
                adobeAuthInfo.started = false;
            }

            @Override
            public void onComplete() {
                Timber.d("pollAuthNToken onComplete");
                adobeAuthInfo.started = false;
            }
        };

        // interval(0, 1, SECONDS) emits 0 at once, then 1, 2 and so on each second. takeWhile
        // completes the stream at the first tick not below the timeout, which triggers onComplete
        // without a listener call.
        Observable<AdobeAuth> pollObservable = Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .takeWhile(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        return aLong < adobeConfig.getAuthnTokenTimeoutSeconds();
                    }
                })
                .flatMap(authNTokenFunction)
                .flatMap(new Function<AdobeAuth, ObservableSource<AdobeAuth>>() {
                    @Override
                    public ObservableSource<AdobeAuth> apply(AdobeAuth adobeAuth) throws Exception {
                        return clientCustomAction_.customAction(adobeAuth);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());


        // subscribeWith returns the same observer instance, which is added to pollDisposable so
        // that clear() in onNext disposes it.
        pollDisposable.add(pollAuthNTokenObservable = pollObservable.subscribeWith(pollAuthNTokenObservable));
    }

    /**
     * Sends the delete, clears the shared auth state, then reports the deleted result to the
     * listener on the main thread.
     */
    @SuppressLint("CheckResult")
    public void doLogout(String requestorId, AuthRequestListener listener) {
        String realRequestorId = getRequestorId(requestorId);

        final LogoutAPI api = new LogoutAPI(client, adobeConfig);
        final String adobeDeviceId = Utils.getDeviceId(weakContext.get());

        // A raw Observable; the flatMap below treats each emitted item as an AdobeAuth.
        Observable observable = api.delete(realRequestorId, adobeDeviceId);
        observable.flatMap(new Function<AdobeAuth, ObservableSource<AdobeAuth>>() {
            @Override
            public ObservableSource<AdobeAuth> apply(AdobeAuth adobeAuth) throws Exception {
                // Runs before the value is moved to the main thread, so the state is already
                // cleared when the listener's onSuccess runs.
                StreamAuthentication.this.adobeAuthInfo.reset();
                return Observable.just(adobeAuth);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<AdobeAuth>() {

                    @Override
                    public void onNext(AdobeAuth value) {
                        listener.onSuccess(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        // Clears the cached auth and sign-in flag again once the delete stream
                        // completes.
                        adobeAuthInfo.lastKnownAuth = null;
                        adobeAuthInfo.isSignedIn = false;
                    }
                });
    }


    /**
     * Fetches the provider list, then logo URLs, then copies each provider's large logo onto the
     * matching mvpd. The chain is returned cold and unscheduled.
     */
    public Observable<AdobeAuth> getMvpdList(final String requestorId) {
        MvpdListAPI mvpdListAPI = new MvpdListAPI(adobeConfig);
        MvpdLogoAPI mvpdLogoAPI = new MvpdLogoAPI(adobeConfig, gson, client);

        // attach each provider's large logo to the matching mvpd
        return mvpdListAPI.get("quatelin").flatMap(mvpdLogoAPI.retrieveUrl())
        .flatMap(new Function<AdobeAuth, ObservableSource<AdobeAuth>>() {
            @Override
            public ObservableSource<AdobeAuth> apply(AdobeAuth adobeAuth) throws Exception {
                Observable<AdobeAuth> obs = Observable.just(adobeAuth);

                // If either list is missing, the AdobeAuth passes through unchanged.
                if (adobeAuth.getMvpds() == null || adobeAuth.getMvpdProviderUrls() == null) {
                    return obs;
                }

                if (adobeAuth.getMvpds() != null && adobeAuth.getMvpdProviderUrls() != null) {
                    // Each mvpd is compared by id against every provider URL entry, and the first
                    // match wins. With entries B, A, A, mvpd A takes the second entry's large
                    // logo. An mvpd without a match keeps its existing logo, and TextUtils.equals
                    // also treats two null ids as equal.
                    for (MvpdListAPI.Mvpd mvpd : adobeAuth.getMvpds()) {
                        for (MvpdProviderUrl providerUrls : adobeAuth.getMvpdProviderUrls()) {
                            if (TextUtils.equals(mvpd.getId(), providerUrls.getProviderID())) {
                                mvpd.setLogoUrl(providerUrls.getLargeLogo());
                                break;
                            }
                        }
                    }
                }

                // Emits the same AdobeAuth, with its mvpds updated in place.
                return obs;
            }
        });
    }

    /**
     * Returns the id unchanged; every flow passes requestor ids through here before use.
     */
    private String getRequestorId(String requestorId) {
        return requestorId;
    }

    /**
     * Hook applied to every polled AdobeAuth; its emissions replace the original, so it can
     * transform, delay, drop or add results.
     */
    public interface CustomClientAuthAction {
        Observable<AdobeAuth> customAction(AdobeAuth adobeAuth);
    }
}
