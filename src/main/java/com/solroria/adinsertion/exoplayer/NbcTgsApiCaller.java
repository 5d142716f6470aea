/*
 * Obtains a DRM token. It builds a JSON request body from the store's auth payload and resource,
 * the auth data and the player vars. It POSTs that body with a new OkHttp client to a fixed
 * endpoint and pulls the token out of the reply. Failures while building or sending dispatch a
 * DrmErrorEvent through the store and yield null. Building the body overwrites the asset id field
 * from the resource's pssh info, so the id sent can change between calls. getPsshInfo reads from
 * the player vars, not from the store.
 */
package com.solroria.adinsertion.exoplayer;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.solroria.adinsertion.auth.NbcsAuthPayload;
import com.solroria.adinsertion.events.DrmErrorEvent;
import com.solroria.adinsertion.exoplayer.model.v4.AuthFromLeap;
import com.solroria.adinsertion.store.PlayerStateStore;
import com.solroria.androidadinsertion.model.PlayerVars;
import com.solroria.androidadinsertion.model.PsshInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public class NbcTgsApiCaller {
    private final String NBC_TGS_API = "https://tgs-api.example/dev/drm";
    private String assetID;
    private String deviceID;
    private PlayerStateStore store;
    private AuthFromLeap authFromLeap;
    /**
     * Matches whole strings made of four-character base64 groups, with optional "=" or "=="
     * padding at the end.
     */
    private String base64Pattern = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?$";
    private PlayerVars playerVars;

    public NbcTgsApiCaller(String assetId, String deviceId, PlayerVars playerVars, AuthFromLeap authFromLeap, PlayerStateStore store) {
        this.assetID = assetId;
        this.deviceID = deviceId;
        this.playerVars = playerVars;
        this.authFromLeap = authFromLeap;
        this.store = store;
    }

    private String base64Encode(String data) {
        // getBytes uses the platform default charset. Base64.DEFAULT wraps output lines and ends
        // with a newline.
        return android.util.Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
    }

    private Boolean isBase64Encoded(String data) {
        Pattern p = Pattern.compile(base64Pattern);
        Matcher m = p.matcher(data);
        return m.matches();
    }

    /**
     * The requestor and resource ids are sent only when the auth payload exists. A
     * NullPointerException inside the try dispatches a DrmErrorEvent, and null is returned.
     */
    private String buildDrmRequestBody() {
        JsonObject postData = new JsonObject();
        JsonObject drmInfo, authInfo;

        String requestorID =  null, resourceId = null;

        // This read sits outside the try, so a null state from getOnce throws a
        // NullPointerException to the caller instead of dispatching an error event.
        NbcsAuthPayload nbcsAuthPayload = store.getOnce().getNbcsAuthPayload();
        if (nbcsAuthPayload != null) {
            requestorID = nbcsAuthPayload.getRequestorId();
            resourceId = nbcsAuthPayload.getResourceId();
        }

        try {
            // This line sits inside the try, so a null resource here dispatches a DrmErrorEvent.
            postData.addProperty("application", store.getOnce().getResource().getApplication());

            /**
             * authInfo object
             */
            authInfo = new JsonObject();
            authInfo.addProperty("authenticationType", authFromLeap.getAuthenticationType());
            if (requestorID != null) authInfo.addProperty("requestorId", requestorID);
            if (resourceId != null) authInfo.addProperty("resourceId", resourceId);

            authInfo.addProperty("token", store.getOnce().getResource().getToken());

            /**
             * drmInfo object
             */
            drmInfo = new JsonObject();
            PsshInfo psshInfo = store.getOnce().getResource().getPsshInfo();
            if (psshInfo != null) {
                // The field is overwritten here. Later calls without pssh info therefore send the
                // last built id, not the constructor value.
                assetID = psshInfo.getAssetId() + psshInfo.getCounter();
            } else {
                Timber.w("PsshInfo is null, defaulting to assetID of %s", assetID);
            }

            drmInfo.addProperty("assetId", assetID);
            drmInfo.addProperty("deviceId", deviceID);

            // Build the POST data object
            postData.add("authInfo", authInfo);
            postData.add("drmInfo", drmInfo);
            // A null platform from playerVars also lands in the catch below.
            postData.addProperty("platform", playerVars.getPlatform().getName());
            postData.addProperty("pid", store.getOnce().getResource().getPid());
        } catch (NullPointerException e) {
            store.dispatchOutboundEvent(DrmErrorEvent.Companion.create("Error creating tgs license request"));
            Timber.e(e, "Caught exception while trying to create request to NcTgsApi service");
            return null;
        }

        // Gson keeps insertion order, giving
        // {"application":…,"authInfo":{"authenticationType":…,"requestorId":…,"resourceId":…,"token":…},"drmInfo":{"assetId":…,"deviceId":…},"platform":…,"pid":…}.
        return postData.toString();
    }

    public String requestToken() {
        String postData = buildDrmRequestBody();
        if (postData == null) return null;
        // A fresh client is created for every token request, so connections are not reused across
        // calls.
        OkHttpClient client = new OkHttpClient();
        String returnStr = null;

        try {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postData);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder = requestBuilder.url(NBC_TGS_API);
            requestBuilder = requestBuilder.post(body);
            Request request = requestBuilder.build();

            Response responseRaw = client.newCall(request).execute();
            // The body is read and closed before the status check, so it is released whether or
            // not the status is a success.
            String response = responseRaw.body() != null ? responseRaw.body().string() : null;

            if(responseRaw.body() != null) responseRaw.body().close();
            // A failed status is thrown into the catch below, which dispatches the error event and
            // returns null.
            if (!responseRaw.isSuccessful()) throw new IllegalStateException("Unexpected status " + responseRaw.code());

            // Example: {"token":"abc"} loses its braces and quotes to become token:abc, which
            // splits into [token, abc] and yields "abc". A reply with no colon throws
            // ArrayIndexOutOfBoundsException, which the catch turns into null.
            returnStr = response != null ? response.replace("{", "").replace("}", "").replace("\"", "").split(":")[1] : returnStr;
        } catch (Exception e) {
            store.dispatchOutboundEvent(DrmErrorEvent.Companion.create("Failed to request token from Example TGS API"));
            Timber.w("Failed to request token from Example TGS API");
            e.printStackTrace();

            return null;
        }

        return returnStr;
    }

    public PsshInfo getPsshInfo() {
        return playerVars.getPsshInfo();
    }
}
