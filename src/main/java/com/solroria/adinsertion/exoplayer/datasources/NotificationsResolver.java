/*
 * Fetches one list of notifications and never throws. It makes a synchronous OkHttp call to the
 * pid-formatted URL and parses the notifications array into Notification objects. It must
 * therefore run off the main thread; DataSourcesStream calls it on the io scheduler. A failed
 * response yields an empty list. Any exception dispatches a warning event to the store and also
 * yields an empty list.
 */
package com.solroria.adinsertion.exoplayer.datasources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solroria.adinsertion.events.PlayerWarningEvent;
import com.solroria.adinsertion.exoplayer.datasources.dma.Dma;
import com.solroria.adinsertion.exoplayer.datasources.dma.deserializers.DmaDeserializer;
import com.solroria.adinsertion.exoplayer.datasources.notifications.Notification;
import com.solroria.adinsertion.store.PlayerStateStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class NotificationsResolver {

    private final String dataSourceUrl;
    private final String pid;
    private final OkHttpClient httpClient;
    private final PlayerStateStore store;

    public NotificationsResolver(String dataSourceUrl, String pid, OkHttpClient httpClient, PlayerStateStore store) {
        this.dataSourceUrl = dataSourceUrl;
        this.pid = pid;
        this.httpClient = httpClient;
        this.store = store;
   }


    private static Gson constructGson() {

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Dma.class, new DmaDeserializer());
        return builder.create();

    }

    /**
     * Two empty results are possible. An unsuccessful response returns the immutable
     * Collections.emptyList() with only a log line. A thrown exception, such as bad JSON or a
     * missing notifications key, also dispatches a PlayerWarningEvent and returns a new ArrayList.
     */
    public List<Notification> fetchNotifications() {
        try {

            final String notificationJson = performHttpRequest(dataSourceUrl);

            if (notificationJson == null) {
                Timber.i("Notifications request failed.  Not processing Notifications");
                return Collections.emptyList();
            }

            JsonObject notificationContainer = new JsonParser().parse(notificationJson).getAsJsonObject();
            JsonArray arr = notificationContainer.get(DataSourcesStream.NOTIFICATIONS).getAsJsonArray();
            final List<Notification> notifications = new LinkedList<>();
            Gson gson = constructGson();
            for (int i = 0; i < arr.size(); i++) {
                notifications.add(
                        gson.fromJson(arr.get(i), Notification.class)
                );

            }

            return notifications;

        } catch (Exception e) {
            store.dispatchOutboundEvent(PlayerWarningEvent.create("Error fetching Notifications"));
            Timber.w(e, "Error fetching notifications");
            return new ArrayList<>();
        }

    }

    private String performHttpRequest(String url) throws IOException {
        Request.Builder builder = new Request.Builder();
        // pid is already a String here, so the template is filled with its text.
        builder.url(String.format(url, pid));

        Request request = builder.build();

        Response response = httpClient.newCall(request).execute();

        // Returns null when the status is unsuccessful or there is no body. The body is closed on
        // both paths.
        if(response.isSuccessful() && response.body() != null) {
            String body = response.body().string();
            response.body().close();
            return body;
        }

        if (response.body() != null) {
            response.body().close();
        }
        return null;


    }
}
