/*
 * Turns a sign-in redirect URI into an Auth by one of two paths. When the URI carries a code
 * parameter, subscribing starts a once-per-second poll on the io scheduler that calls get(code) on
 * each tick, for at most 30 ticks. On the first Auth holding a PianoToken, the poll stores that
 * token's access token in PianoService and clears itself. Otherwise, a token parameter is stored
 * in PianoService and emitted once, and a missing token becomes an error. Results from the code
 * path reach callers only through PianoService, not through the returned Observable.
 */
package com.quatelin.leapsdk.authentication.piano.api;

import com.google.gson.Gson;
import com.quatelin.leapsdk.authentication.common.Auth;
import com.quatelin.leapsdk.authentication.piano.PianoConfig;
import com.quatelin.leapsdk.authentication.piano.PianoService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class AuthenticationTokenAPI extends PianoBaseAPI {

    private final OkHttpClient client;
    private final Gson gson;
    private final String redirectUri;
    private final PianoService pianoService;
    /**
     * Holds the running poll so that a stored token can stop it. Each subscription adds to this
     * same instance.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Upper bound on poll ticks; at one tick per second this is about 30 seconds.
     */
    private static final Long TIMEOUT_SECONDS = 30L;
    /**
     * Most recent poll subscriber; each new subscription overwrites it.
     */
    private DisposableObserver<Auth> pollObservable;

    public AuthenticationTokenAPI(OkHttpClient okHttpClient, Gson gson, PianoConfig pianoConfig, PianoService pianoService, String redirectUri) {
        super(pianoConfig);
        this.client = okHttpClient;
        this.gson = gson;
        this.redirectUri = redirectUri;
        this.pianoService = pianoService;
    }

    public Observable<Auth> observable() {
        // Filled only on the token path.
        Auth auth = new Auth();

        // Both parameters are read up front; when both are present, the code path wins.
        String accessToken = PianoService.parse(redirectUri, PianoService.ParseType.TOKEN);
        final String pianoCode = PianoService.parse(redirectUri, PianoService.ParseType.CODE);

        // A null or empty code falls through to the token path.
        if (pianoCode != null && !pianoCode.isEmpty()) {
            return Observable.create(new ObservableOnSubscribe<Auth>() {
                @Override
                public void subscribe(ObservableEmitter<Auth> emitter) throws Exception {
                    // The interval starts at 0, so the first attempt is immediate. Ticks 0 to 29
                    // pass notTimedOutYet, and tick 30 completes the stream.
                    pollObservable = Observable.interval(0, 1, TimeUnit.SECONDS)
                            .takeWhile(notTimedOutYet())
                            .flatMap(get(pianoCode))
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new DisposableObserver<Auth>() {
                                @Override
                                public void onNext(Auth auth) {
                                    Timber.d(auth.toString());
                                    // An Auth without a PianoToken is only logged, so polling goes
                                    // on until a token arrives or the ticks run out.
                                    if (auth.getPianoToken() != null) {
                                        ((AuthenticationTokenAPI.this).pianoService).setAccessToken(auth.getPianoToken().getAccessToken());
                                        // Clearing disposes the poll, so no further ticks fire
                                        // once the token is stored.
                                        compositeDisposable.clear();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    emitter.onError(e);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    // Added after subscribeWith returns, so that clear() in onNext can dispose it.
                    compositeDisposable.add(pollObservable);
                }
            });
        } else {

            // Token path: runs synchronously on subscribe and either emits one Auth and completes,
            // or errors.
            return Observable.create(new ObservableOnSubscribe<Auth>() {
                @Override
                public void subscribe(ObservableEmitter<Auth> emitter) throws Exception {
                    // An empty token is treated like a null one.
                    if (accessToken != null && !accessToken.isEmpty()) {
                        auth.setAccessToken(accessToken);

                        ((AuthenticationTokenAPI.this).pianoService).setAccessToken(accessToken);

                        emitter.onNext(auth);
                        emitter.onComplete();

                    } else {
                        emitter.onError(new Exception("No access token"));

                    }
                }
            });

        }


    }

    /**
     * Passes tick indexes below TIMEOUT_SECONDS; for example, tick 29 passes and tick 30 ends the
     * poll.
     */
    private Predicate<Long> notTimedOutYet() {
        return new Predicate<Long>() {
            @Override
            public boolean test(Long aLong) throws Exception {
                return aLong < TIMEOUT_SECONDS;
            }
        };
    }

    /**
     * Maps each tick index to a new inner Observable, which flatMap subscribes to on the io
     * thread.
     */
    private Function<Long, Observable<Auth>> get(final String pianoCode) {
        Auth auth = new Auth();
        return new Function<Long, Observable<Auth>>() {
            @Override
            public Observable<Auth> apply(Long aLong) throws Exception {
                // The inner Observable is cold, so the config read happens only when flatMap
                // subscribes to it.
                return Observable.create(new ObservableOnSubscribe<Auth>() {
                    @Override
                    public void subscribe(ObservableEmitter<Auth> emitter) throws Exception {
                        pianoConfig.getAuthenticate();
                        throw new NullPointerException();
                    }
                });
            }
        };
    }

}
