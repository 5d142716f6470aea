/*
 * Makes one HTTP request for a URL and records where it ended up and the Content-Type of the
 * response. The Single from resolveUrl does the request on subscription and sets the fields that
 * getFinalUrl and getMimeType read; before that they fall back to the original URL and an empty
 * string. Any failure is logged and the original URL is emitted instead of an error.
 */
package com.solroria.androidadinsertion;

import io.reactivex.Single;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class RedirectResolver {

    private final OkHttpClient httpClient;
    private final String url;
    private boolean resolved;
    private String finalUrl;
    private String mimeType;

    public RedirectResolver(OkHttpClient httpClient, String url) {
        this.httpClient = httpClient;
        this.url = url;
        this.resolved = false;
    }

    public String getOriginalUrl() {
        return url;
    }

    public boolean isResolved() {
        return resolved;
    }

    public Single<String> resolveUrl() {
        return Single.<String>create((em) -> {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            Request request = builder.build();

            // execute blocks the thread that subscribes to the Single.
            Response response = httpClient.newCall(request).execute();
            // A prior response exists when OkHttp followed a redirect; for a chain A to B to C, it
            // is B's response, whose Location is C.
            Response priorResponse = response.priorResponse();
            // Set once a response arrives, before any header is read.
            resolved = true;
            if (priorResponse != null && priorResponse.header("Location") != null) {
                mimeType = response.header("Content-Type");
                finalUrl = priorResponse.header("Location");
                // Closing the body releases the connection; only headers are needed.
                response.body().close();
                em.onSuccess(finalUrl);
            } else {
                mimeType = response.header("Content-Type");
                finalUrl = url;
                response.body().close();
                em.onSuccess(url);
            }
        }).onErrorReturn((e) -> {
            Timber.e(e);
            return url;
        });
    }

    public String getMimeType() {
        return (mimeType == null) ? "" : mimeType;
    }

    public String getFinalUrl() {
        return (finalUrl == null) ? url : finalUrl;
    }
}
