/*
 * Adds stored cookies to each outgoing OkHttp request. It reads a string set from private shared
 * preferences on every call and adds each entry as its own Cookie header before passing the
 * rebuilt request down the chain; it never writes that set.
 */
package com.solroria.adinsertion.exoplayeradapter;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class AddCookiesInterceptor implements Interceptor {
    public static final String RE_ADD_COOKIES = "RE_AD_COOKIES";
    public static final String COOKIES = "PREF_COOKIES";
    private final Context context;

    public AddCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        SharedPreferences prefs = context.getSharedPreferences(RE_ADD_COOKIES, Context.MODE_PRIVATE);
        // If nothing is stored under the key, the empty default set means the request goes on
        // without Cookie headers.
        Set<String> cookies = prefs.getStringSet(COOKIES, new HashSet<String>());
        for (String cookie : cookies) {
            // addHeader appends, so three stored strings give three separate Cookie headers.
            builder.addHeader("Cookie", cookie);
            // the cookie value is not logged, it may carry session credentials
            Timber.tag("OkHttp").v("Adding Cookie header");
        }
        return chain.proceed(builder.build());
    }
}
