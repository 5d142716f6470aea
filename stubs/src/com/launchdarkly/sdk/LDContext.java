// Stand-in for the LaunchDarkly SDK (com.launchdarkly.sdk.LDContext), not served here.
package com.launchdarkly.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Who the flags are evaluated for: a key, whether it is anonymous, and custom attributes. */
public final class LDContext {
  private final String key;
  private final boolean anonymous;
  private final Map<String, String> attributes;

  private LDContext(String key, boolean anonymous, Map<String, String> attributes) {
    this.key = key;
    this.anonymous = anonymous;
    this.attributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
  }

  public static ContextBuilder builder(String key) {
    return new ContextBuilder(key);
  }

  /** A builder that starts from an existing context's key, flag and attributes. */
  public static ContextBuilder builderFromContext(LDContext context) {
    ContextBuilder b = new ContextBuilder(context.key).anonymous(context.anonymous);
    b.attributes.putAll(context.attributes);
    return b;
  }

  public String getKey() {
    return key;
  }

  public boolean isAnonymous() {
    return anonymous;
  }

  public String getValue(String attribute) {
    return attributes.get(attribute);
  }

  public static final class ContextBuilder {
    private final String key;
    private boolean anonymous;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    private ContextBuilder(String key) {
      this.key = key;
    }

    public ContextBuilder anonymous(boolean anonymous) {
      this.anonymous = anonymous;
      return this;
    }

    public ContextBuilder set(String attribute, String value) {
      attributes.put(attribute, value);
      return this;
    }

    public LDContext build() {
      return new LDContext(key, anonymous, attributes);
    }
  }
}
