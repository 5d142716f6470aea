/*
 * Fetches a JSON document from the data source's URL with a synchronous OkHttp call, parses it
 * with Gson into a live-sources object and returns that object's video-source list. Any exception,
 * whether from the network, from parsing or from a null value, is logged and turned into an empty
 * list instead of reaching the caller.
 */
package com.solroria.adinsertion.exoplayer;

import com.google.gson.Gson;
import com.solroria.adinsertion.exoplayer.model.DataSource;
import com.solroria.adinsertion.exoplayer.model.LiveSources;
import com.solroria.androidadinsertion.model.VideoSource;

import java.util.LinkedList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class DefaultVideoSourceFromDataSourceCompiler {
    private final OkHttpClient okHttpClient;

    public DefaultVideoSourceFromDataSourceCompiler(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public List<VideoSource> getCompiledVideoSources(DataSource liveDataSource) {
        try {
            String url = liveDataSource.getUrl();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder = requestBuilder.url(url);

            Request request = requestBuilder.build();

            // execute() is synchronous, so the calling thread blocks until the response arrives.
            Response response = okHttpClient.newCall(request).execute();

            // string() reads the whole body into memory, and it can be consumed only once.
            String responseString = response.body().string();
            Gson gson = new Gson();
            LiveSources liveSources = gson.fromJson(responseString, LiveSources.class);

            response.body().close();

            return liveSources.getVideoSources();
        } catch (Exception e) {
            Timber.e(e, "Failed to load live sources. Response was: %s", e.getLocalizedMessage());
            return new LinkedList<>();
        }

    }
}
