/*
 * Wraps the login step in a cold Observable<Auth>: nothing runs until subscription, at which point
 * the login config is read from PianoConfig.
 */
package com.quatelin.leapsdk.authentication.piano.api;

import com.quatelin.leapsdk.authentication.common.Auth;
import com.quatelin.leapsdk.authentication.piano.PianoConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class LoginAPI extends PianoBaseAPI {

    private final Auth auth;

    public LoginAPI(PianoConfig pianoConfig) {
        super(pianoConfig);
        auth = new Auth();
    }

    /**
     * Observable.create routes any exception thrown inside subscribe to the subscriber's onError,
     * not to the caller of observable().
     */
    public Observable<Auth> observable() {
        return Observable.create(new ObservableOnSubscribe<Auth>() {
            @Override
            public void subscribe(ObservableEmitter<Auth> emitter) throws Exception {
                pianoConfig.getLogin();
                throw new NullPointerException();
            }
        });
    }
}
