// Stand-in for comScore's streaming ContentMetadata (not served): the members the player SDK's
// comScore addon calls. A media type code with its custom labels.
package com.comscore.streaming;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContentMetadata {
  private final int mediaType;
  private final Map<String, String> customLabels;

  private ContentMetadata(int mediaType, Map<String, String> customLabels) {
    this.mediaType = mediaType;
    this.customLabels = Collections.unmodifiableMap(new LinkedHashMap<>(customLabels));
  }

  public int getMediaType() {
    return mediaType;
  }

  public Map<String, String> getCustomLabels() {
    return customLabels;
  }

  public static class Builder {
    private int mediaType;
    private final Map<String, String> customLabels = new LinkedHashMap<>();

    public Builder mediaType(int type) {
      mediaType = type;
      return this;
    }

    public Builder customLabels(Map<String, String> labels) {
      customLabels.putAll(labels);
      return this;
    }

    public ContentMetadata build() {
      return new ContentMetadata(mediaType, customLabels);
    }
  }
}
