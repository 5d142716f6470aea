// Stand-in for the LaunchDarkly Android client SDK (com.launchdarkly.sdk.android.LDClient), not served here.
package com.launchdarkly.sdk.android;

import android.app.Application;

import com.launchdarkly.sdk.LDContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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
    return new LDClient(config, context);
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
