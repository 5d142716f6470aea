package com.solroria.adinsertion.exoplayeradapter;

import com.dreamsocket.events.RxBus;
import com.solroria.adinsertion.events.AuthRequestStartedEvent;

import io.reactivex.disposables.Disposable;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in memory per host, and accepts them only from the host of the most recent auth
 * request.
 */
public class InMemoryCookieJar implements CookieJar {
    private final HashMap<String, List<Cookie>> cookiesByHost = new HashMap<>();
    private final AtomicReference<String> originUrl = new AtomicReference<>();
    private final Disposable eventSubscription;

    public InMemoryCookieJar(RxBus rxBus) {
        // The origin host is replaced on every AuthRequestStartedEvent, so cookies from an earlier
        // auth host are no longer accepted, though those already stored stay.
        eventSubscription = rxBus.on(AuthRequestStartedEvent.class, this)
                // extract the host from the auth request URL
                .map(event -> {
                    String url = event.getUrl();
                    // A malformed URL throws here, which ends this subscription with an error.
                    return new URL(url).getHost();
                })
                // save the result to use as a basis for accepting cookies
                .subscribe(originUrl::set, error -> { });
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (originUrl.get() == null) return;// no auth request has been seen yet
        String host = url.host();
        // only accept cookies from the origin URL
        if (!originUrl.get().equals(host)) return;
        synchronized (cookiesByHost) {
            // A cookie with the same name, domain and path as a stored one replaces it.
            if (cookiesByHost.containsKey(host)) {
                // add cookies to the existing list, guaranteeing uniqueness
                List<Cookie> hostCookies = cookiesByHost.get(host);
                for (Cookie cookie : cookies) {
                    Iterator<Cookie> existing = hostCookies.iterator();
                    while (existing.hasNext()) {
                        Cookie old = existing.next();
                        if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                                && old.path().equals(cookie.path())) {
                            existing.remove();
                        }
                    }
                    hostCookies.add(cookie);
                }
            } else {
                // create a new list of cookies to store
                ArrayList<Cookie> hostCookies = new ArrayList<>(cookies);
                cookiesByHost.put(host, hostCookies);
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // Reads take the same lock that guards writes.
        synchronized (cookiesByHost) {
            if (cookiesByHost.containsKey(url.host())) {
                List<Cookie> cookies = new ArrayList<>(cookiesByHost.get(url.host())); // defensive copy
                Iterator<Cookie> iterator = cookies.iterator();
                while (iterator.hasNext()) {
                    Cookie cookie = iterator.next();
                    // remove any cookies that are intended for another sub-path on this host
                    if (!url.toString().contains(cookie.path()))
                        iterator.remove();
                }
                return cookies;
            } else {
                return new ArrayList<>(0);
            }
        }
    }

    public void clear() {
        synchronized (cookiesByHost) {
            cookiesByHost.clear();
        }
    }
}
