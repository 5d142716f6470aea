package com.solroria.androidadinsertion.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpSharedPreferencesCacheBuilder {

  private static final long DEFAULT_CACHE_EXPIRE_LENGTH = TimeUnit.DAYS.toMillis(30);

  private static final String CONTENT_KEY_SUFFIX = "<content>";
  private static final String EXPIRE_KEY_SUFFIX = "<expire>";
  private static final String NOT_LOCALLY_CACHED = "\u0007\u0015HTTP Call not made yet";

  private final String preferencesSet;
  private final long expiryTime;
  private final OkHttpClient client;
  private final Context context;

  private Cache<String, String> cache;

  public HttpSharedPreferencesCacheBuilder(Context context, OkHttpClient client, String prefsSet) {
    this.context = context;
    this.client = client;
    this.preferencesSet = prefsSet;
    this.expiryTime = DEFAULT_CACHE_EXPIRE_LENGTH;
    init();
  }

  public HttpSharedPreferencesCacheBuilder(Context context, OkHttpClient client, String prefsSet, Long expiryTime) {
    this.context = context;
    this.client = client;
    this.preferencesSet = prefsSet;
    this.expiryTime = expiryTime;
    init();
  }

  protected void init() {
    cache = null;
    new Task<>((v) -> {
      SharedPreferences preferences = context.getSharedPreferences(preferencesSet, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();

      Map<String, ?> all = preferences.getAll();
      long now = System.currentTimeMillis();
      int removeCount = 0;

      List<String> removeKeys = new ArrayList<>();

      Log.d("CacheCheck(" + preferencesSet + ")", "Checking " + all.size() + " entries in the ad cache");

      for (String key : all.keySet()) {
        if (key.endsWith(EXPIRE_KEY_SUFFIX)) {
          long expire = preferences.getLong(key, -1L);
          if (expire <= 0 || now > expire) {
            String contentKey = key.replace(EXPIRE_KEY_SUFFIX, "") + CONTENT_KEY_SUFFIX;
            removeKeys.add(key);
            removeKeys.add(contentKey);
            removeCount++;
          }
        }
      }

      for (String key : removeKeys) {
        editor.remove(key);
      }

      editor.apply();
      Log.d("CacheCheck(" + preferencesSet + ")", "Cleared " + removeCount + " response(s) from the ad cache");
      return removeCount;
    }).execute();
  }

  public Cache<String, String> getCache() {
    if (cache != null) {
      return cache;
    }
    Cache<String, String> spCache = new Cache<>(this::readSharedPreferences);

    return (cache = new Cache<>((url) -> {
      Log.i("Cache", "Top Level Cache GET for " + url);
      String vast = spCache.forceGenerate(url);
      if (vast.equals(NOT_LOCALLY_CACHED)) {
        vast = makeHttpRequest(url);

        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesSet, Context.MODE_PRIVATE).edit();
        String contentKey = url + CONTENT_KEY_SUFFIX;
        String expireKey = url + EXPIRE_KEY_SUFFIX;
        long expire = System.currentTimeMillis() + expiryTime;

        editor.putString(contentKey, vast);
        editor.putLong(expireKey, expire);
        editor.apply();

        spCache.remove(url);
      }
      return vast;
    }));
  }

  public String readSharedPreferences(String url) {
    Log.i("Cache", "SharedPreferences Cache GET for " + url);

    SharedPreferences preferences = context.getSharedPreferences(preferencesSet, Context.MODE_PRIVATE);

    String contentKey = url + CONTENT_KEY_SUFFIX;
    String expireKey = url + EXPIRE_KEY_SUFFIX;

    if (preferences.contains(contentKey)) {
      long expire = preferences.getLong(expireKey, -1L);
      long now = System.currentTimeMillis();

      // Entries without an expiry or past their expiry are dropped
      if (expire <= -1L || expire < now) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(contentKey);
        editor.remove(expireKey);
        editor.apply();
      } else {
        return preferences.getString(contentKey, NOT_LOCALLY_CACHED);
      }
    }
    return NOT_LOCALLY_CACHED;
  }

  public String makeHttpRequest(String url) {
    try {
      Request.Builder builder = new Request.Builder();
      builder.url(url);

      Request request = builder.build();

      Call httpCall = client.newCall(request);

      Response httpResponse = httpCall.execute();
      if (!httpResponse.isSuccessful()) {
        httpResponse.close();
        throw new IOException("Unexpected HTTP status " + httpResponse.code() + " for " + url);
      }
      String responseBody = httpResponse.body().string();
      httpResponse.body().close();

      return responseBody;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
