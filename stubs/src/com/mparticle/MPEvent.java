// Stand-in for the mParticle Android SDK (com.mparticle:android-core), which no registry here serves.
package com.mparticle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A custom event: name, type and string attributes. */
public class MPEvent {
  private final String eventName;
  private final MParticle.EventType eventType;
  private final Map<String, String> customAttributes;

  private MPEvent(Builder builder) {
    this.eventName = builder.eventName;
    this.eventType = builder.eventType;
    this.customAttributes = Collections.unmodifiableMap(new HashMap<>(builder.customAttributes));
  }

  public String getEventName() {
    return eventName;
  }

  public MParticle.EventType getEventType() {
    return eventType;
  }

  public Map<String, String> getCustomAttributeStrings() {
    return customAttributes;
  }

  public static class Builder {
    private final String eventName;
    private final MParticle.EventType eventType;
    private final Map<String, String> customAttributes = new HashMap<>();

    public Builder(String eventName, MParticle.EventType eventType) {
      this.eventName = eventName;
      this.eventType = eventType;
    }

    public Builder customAttributes(Map<String, String> attributes) {
      customAttributes.clear();
      if (attributes != null) {
        customAttributes.putAll(attributes);
      }
      return this;
    }

    /** The older name of {@link #customAttributes}. */
    public Builder info(Map<String, String> info) {
      return customAttributes(info);
    }

    public MPEvent build() {
      return new MPEvent(this);
    }
  }
}
