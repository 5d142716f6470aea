/*
 * Entry point for starting authentication. login and getAuthenticationToken each build a fresh API
 * object and return its Observable, handing it the shared OkHttpClient, Gson and PianoConfig. The
 * static parse helper pulls a token or code out of a redirect URL's query string.
 * AuthenticationTokenAPI writes any token it obtains back into this service through
 * setAccessToken, so the service holds the most recent token.
 */
package com.quatelin.leapsdk.authentication.piano;

import android.net.Uri;

import com.google.gson.Gson;
import com.quatelin.leapsdk.authentication.common.Auth;
import com.quatelin.leapsdk.authentication.piano.api.AuthenticationTokenAPI;
import com.quatelin.leapsdk.authentication.piano.api.LoginAPI;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;

public class PianoService {

    private final OkHttpClient client;
    private final Gson gson;
    private final PianoConfig pianoConfig;

    /**
     * Last token stored by setAccessToken; on the polling path it is written from an io scheduler
     * thread.
     */
    private String accessToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public PianoService(OkHttpClient okHttpClient, Gson gson, PianoConfig pianoConfig) {
        this.client = okHttpClient;
        this.gson = gson;
        this.pianoConfig = pianoConfig;
    }

    public Observable<Auth> login() {
        return new LoginAPI(pianoConfig).observable();
    }

    public Observable<Auth> getAuthenticationToken(String redirectUrl) {
        return new AuthenticationTokenAPI(client, gson, pianoConfig, this, redirectUrl).observable();
    }

    /**
     * Query-parameter names that parse looks up; REDIRECT_URL has a key, but parse never reads it.
     */
    public enum ParseType {
        TOKEN("token"),
        CODE("code"),
        REDIRECT_URL("redirecturi");

        public String getKey() {
            return key;
        }

        private final String key;

        ParseType(final String key) {
            this.key = key;
        }
    }

    public static String parse(String url, ParseType type) {
        Uri uri = Uri.parse(url);
        String result = "";
        if (uri == null) {
            return result;
        }
        switch (type) {
            case TOKEN:
                result = uri.getQueryParameter(ParseType.TOKEN.getKey());
                break;
            case CODE:
                result = uri.getQueryParameter(ParseType.CODE.getKey());
                break;
            case REDIRECT_URL:
            default:
                break;
        }
        return result;
    }
}
