/*
 * Sends an auth payload as a JSON POST through OkHttp and returns the response body as a string.
 * The caller may name an endpoint; otherwise getAuthEndpoint supplies the fixed one after checking
 * that an auth type was given.
 */
package com.solroria.adinsertion.auth;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public class NbcsHttpExecutor {
   private static final String ENDPOINT = "https://auth-api.example/";
   private final OkHttpClient okHttpClient;
   private NbcsAuthPayload payload;

   public NbcsHttpExecutor(OkHttpClient okHttpClient) {
      this.okHttpClient = okHttpClient;
   }

   /**
    * Blocking OkHttp call; should be called from an io() scheduler.
    */
   public String executeRequest(NbcsAuthPayload payload, String authType, String endpoint) throws Exception {
      RequestBody requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            new Gson().toJson(payload)
      );

      if (endpoint == null) {
         endpoint = getAuthEndpoint(authType);
      }

      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url(endpoint);

      requestBuilder.post(requestBody);
      Request request = requestBuilder.build();

      Response response = okHttpClient.newCall(request).execute();
      Timber.v("Auth to %s Response: %s", endpoint, response.code());

      // Any non-2xx status or an empty body becomes a RuntimeException; in that path the response
      // is closed before throwing.
      if(response.isSuccessful() && response.body() != null){
         // The body is read fully before being closed, since an OkHttp response body can be
         // consumed only once.
         String body = response.body().string();
         response.body().close();
         return body;
      } else {
         response.close();
         throw new RuntimeException("ERROR: Auth Request Failed");
      }
   }

   /**
    * Every non-null type maps to the same endpoint, and only null is rejected.
    */
   public String getAuthEndpoint(String authType) {
      if(authType == null){
         throw new AuthException("Could not Determine Authentication Type");
      }

      return ENDPOINT;
   }
}
