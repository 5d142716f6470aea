// Stand-in for the LaunchDarkly Android client SDK (com.launchdarkly.sdk.android.LDClient), not served here.
package com.launchdarkly.sdk.android;

import android.app.Application;

import com.launchdarkly.sdk.LDContext;
import com.launchdarkly.sdk.LDUser;
import com.launchdarkly.sdk.LDValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Flag client. The LaunchDarkly service is not reachable from this build, so the client holds
 * no flag values: allFlags() is empty and every variation answers its default.
 */
public final class LDClient {
  private final LDConfig config;
  private LDContext context;
  private final Map<String, Object> flags = new HashMap<>();

  private LDClient(LDConfig config, LDContext context) {
    this.config = config;
    this.context = context;
  }

  public static LDClient init(Application application, LDConfig config, LDContext context, int startWaitSeconds) {
    LDClient client = new LDClient(config, context);
    instance = client;
    return client;
  }

  private static volatile LDClient instance;

  /** The client init made; throws when the client was not initialized, as the SDK does. */
  public static LDClient get() {
    LDClient client = instance;
    if (client == null) {
      throw new IllegalStateException("LDClient is not initialized");
    }
    return client;
  }

  /** The client of a secondary mobile key: the stand-in has one client for every key. */
  public static LDClient getForMobileKey(String keyName) {
    return get();
  }

  private LDUser user;

  /** Switches the user flags are evaluated for (the older, user-based API). */
  public Future<Void> identify(LDUser user) {
    this.user = user;
    return CompletableFuture.completedFuture(null);
  }

  public LDValue jsonValueVariation(String key, LDValue defaultValue) {
    Object v = flags.get(key);
    return v instanceof LDValue ? (LDValue) v : defaultValue;
  }

  /** Switches the context flags are evaluated for. */
  public void identify(LDContext context) {
    this.context = context;
  }

  public LDContext getContext() {
    return context;
  }

  public Map<String, Object> allFlags() {
    return Collections.unmodifiableMap(flags);
  }

  public boolean boolVariation(String key, boolean defaultValue) {
    Object v = flags.get(key);
    return v instanceof Boolean ? (Boolean) v : defaultValue;
  }

  public int intVariation(String key, int defaultValue) {
    Object v = flags.get(key);
    return v instanceof Number ? ((Number) v).intValue() : defaultValue;
  }

  public double doubleVariation(String key, double defaultValue) {
    Object v = flags.get(key);
    return v instanceof Number ? ((Number) v).doubleValue() : defaultValue;
  }

  public String stringVariation(String key, String defaultValue) {
    Object v = flags.get(key);
    return v instanceof String ? (String) v : defaultValue;
  }
}
